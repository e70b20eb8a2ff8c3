/*
 * Maps a panel index or a period code to the control keys of the mobile assessment view, looks up
 * a target's name and the CNY currency id, and turns year, quarter and month values into start and
 * end Dates. The date methods build on getFirstDayOfMonth and use a cleared Calendar in the
 * default time zone. KpiStatisticsHelper uses them to get the bounds of each goal period.
 */
package kd.occ.occbo.business.helper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 移动端考核查看：结果面板的控件标识、期间次序、币别和期间起止时间
 */
public class AssessMobHelper {
	/**
	 * Indexed by k from 0 to 2; any other k throws ArrayIndexOutOfBoundsException, and the same
	 * holds for PROGRESSBAR_SIGNS.
	 */
	private static final String[] PANEL_SIGNS = { "flexpanelap11", "flexpanelap12", "flexpanelap111" };
	private static final String[] PROGRESSBAR_SIGNS = { "progressbarap", "progressbarap1", "progressbarap2" };
	private static final String[] QUARTERS = { "sone", "stwo", "sthree", "sfour" };
	private static final String[] MONTHS = { "mone", "mtwo", "mthree", "mfour", "mfive", "msix", "mseven", "meight",
			"mnine", "mten", "meleven", "mtwelve" };

	public static String getPanelSign(int k) {
		return PANEL_SIGNS[k];
	}

	/**
	 * 目标值标签
	 */
	public static String getPanelTargetSign(int k) {
		return "targetlabel" + k;
	}

	/**
	 * 考核项名称标签
	 */
	public static String getCNSign(int k) {
		return "namelabel" + k;
	}

	/**
	 * 完成值标签
	 */
	public static String getPanelFinishSign(int k) {
		return "finishlabel" + k;
	}

	public static String getProgressBarSign(int k) {
		return PROGRESSBAR_SIGNS[k];
	}

	/**
	 * 期间在考核周期中的次序：年为1，季度1至4，月1至12，其它为0
	 */
	public static int getGoalSeq(String period) {
		if ("y".equals(period)) {
			return 1;
		}
		// "sthree" is index 2 in QUARTERS, so it gives 3. "mfive" is not a quarter, so it gives
		// MONTHS index 4 plus 1, which is 5. An unknown code or null gives -1 plus 1, which is 0.
		int quarter = Arrays.asList(QUARTERS).indexOf(period);
		return quarter >= 0 ? quarter + 1 : Arrays.asList(MONTHS).indexOf(period) + 1;
	}

	public static String getAssessTargetCNDisplayName(Long assessTargetId) {
		DynamicObject assessTarget = BusinessDataServiceHelper.loadSingle(assessTargetId, "ocdbd_assesstarget");
		// A missing target gives an empty string, not null.
		return assessTarget == null ? "" : assessTarget.getString("name");
	}

	/**
	 * 编码为CNY的币别
	 */
	public static Long getCNYId() {
		DynamicObject currency = QueryServiceHelper.queryOne("bd_currency", "id", new QFilter("number", "=", "CNY").toArray());
		// If no CNY currency exists the method returns 0L, and any filter built on it then matches
		// only currency id 0.
		return currency == null ? 0L : currency.getLong("id");
	}

	public static Date getYearFirst(String year) {
		// A year that is not numeric throws NumberFormatException.
		return getFirstDayOfMonth(Integer.parseInt(year), 0);
	}

	public static Date getYearLast(String year) {
		return getLastDayOfMonth(Integer.parseInt(year), 11);
	}

	public static Date getFirstDayOfQuarter(String year, String quarter) {
		// Quarter "3" becomes month index (3 - 1) * 3 = 6, so the result is July 1 at 00:00.
		return getFirstDayOfMonth(Integer.parseInt(year), (Integer.parseInt(quarter) - 1) * 3);
	}

	public static Date getLastDayOfQuarter(String year, String quarter) {
		// Quarter "3" becomes month index 3 * 3 - 1 = 8, so the result is the last millisecond of
		// September 30.
		return getLastDayOfMonth(Integer.parseInt(year), Integer.parseInt(quarter) * 3 - 1);
	}

	/**
	 * 月份从0开始，返回该月第一天零点
	 */
	public static Date getFirstDayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Without clear(), getInstance keeps the current time of day and the result would not be
		// midnight.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getTime();
	}

	/**
	 * 月份从0开始，返回该月最后一刻
	 */
	public static Date getLastDayOfMonth(int year, int month) {
		// For month 11, month + 1 = 12 rolls over to January 1 of the next year because Calendar
		// is lenient by default. Subtracting 1 ms then gives December 31 23:59:59.999.
		return new Date(getFirstDayOfMonth(year, month + 1).getTime() - 1);
	}
}
