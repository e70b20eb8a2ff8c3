/*
 * Recomputes the results of one KPI goals bill. First the summary records pointing at the bill get
 * its year, range types, subject and KPI list. Then the bill's earlier detail results are deleted,
 * and one new result is built for each goal row and saved in one batch. For a row with a subject,
 * completion is the sum of line tax amounts over the KPI's source bills in that row's period, and
 * completion rate is complete / goal as a percentage. Because the delete comes before the save, a
 * rerun replaces earlier results instead of adding to them.
 */
package kd.occ.occbo.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.FilterConditionUtil;
import kd.occ.ocdbd.business.helper.itemrange.AssessTargetHelper;

/**
 * @description 统计KPI目标单的完成情况，生成考核结果明细（occbo_kpistatistdata），并更新考核结果汇总（occbo_kpistatistmiddle）
 */
public class KpiStatisticsHelper {
	private static final String OCCBO_KPIGOALS = "occbo_kpigoals";
	private static final String OCCBO_KPISTATISTDATA = "occbo_kpistatistdata";
	private static final String OCCBO_KPISTATISTMIDDLE = "occbo_kpistatistmiddle";
	private static final String OCDBD_ASSESSTARGET = "ocdbd_assesstarget";

	/**
	 * 每行目标数据生成一行结果，替换该目标单之前的结果；总目标行（考核对象为0）的完成由报表汇总
	 */
	public void statisticsKpiData(Long kpiGoalsId) {
		// An unknown id returns without touching summaries or results.
		DynamicObject kpiGoals = BusinessDataServiceHelper.loadSingle(kpiGoalsId, OCCBO_KPIGOALS);
		if (kpiGoals == null) {
			return;
		}
		updateMiddle(kpiGoals);
		DeleteServiceHelper.delete(OCCBO_KPISTATISTDATA, new QFilter("kpigoals", "=", kpiGoalsId).toArray());
		// The year is the period record's name, which getPeriod later parses as an integer; a
		// non-numeric name throws NumberFormatException.
		String year = kpiGoals.getString("assessperiod.name");
		long subjectTypeId = kpiGoals.getLong("assesssubject");
		List<DynamicObject> results = new ArrayList<>();
		for (DynamicObject goalsData : kpiGoals.getDynamicObjectCollection("kpigoalsdata")) {
			long subjectId = goalsData.getLong("subjectid");
			// A missing goal counts as zero, which also makes the completion rate zero.
			BigDecimal goal = goalsData.getBigDecimal("goal") == null ? BigDecimal.ZERO : goalsData.getBigDecimal("goal");
			BigDecimal complete = BigDecimal.ZERO;
			// Subject 0 marks the total row, so its completion stays zero here.
			if (subjectId != 0L) {
				DynamicObject assessTarget = BusinessDataServiceHelper.loadSingle(goalsData.getLong("kpiid"), OCDBD_ASSESSTARGET);
				Date[] period = getPeriod(year, goalsData.getString("rangetype"), goalsData.getInt("goalseq"));
				complete = calculateComplete(assessTarget, subjectTypeId, subjectId, period[0], period[1]);
			}
			DynamicObject result = BusinessDataServiceHelper.newDynamicObject(OCCBO_KPISTATISTDATA);
			result.set("kpigoals", kpiGoalsId);
			result.set("subject", subjectId);
			result.set("kpi", goalsData.getLong("kpiid"));
			result.set("rangetype", goalsData.getString("rangetype"));
			result.set("goalseq", goalsData.getInt("goalseq"));
			result.set("goal", goal);
			result.set("complete", complete);
			// Goal 200 and complete 50 give 50 / 200 = 0.2500 at 4 places HALF_UP, times 100 =
			// 25.0000. A goal of zero or below gives zero and avoids division by zero.
			result.set("completerate", goal.compareTo(BigDecimal.ZERO) > 0
					? complete.divide(goal, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)) : BigDecimal.ZERO);
			results.add(result);
		}
		SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
	}

	/**
	 * 汇总单带出目标单的考核年度、考核周期、考核项和考核对象
	 */
	private void updateMiddle(DynamicObject kpiGoals) {
		// Picks every summary record whose kpiid is this bill's pk; there may be none.
		DynamicObject[] middles = BusinessDataServiceHelper.load(OCCBO_KPISTATISTMIDDLE, "id",
				new QFilter("kpiid", "=", kpiGoals.getPkValue()).toArray());
		for (DynamicObject middle : middles) {
			middle.set("kpiyear", kpiGoals.get("assessperiod"));
			middle.set("mulrangetype", kpiGoals.getString("mulrangetype"));
			middle.set("kpiobj", kpiGoals.get("assesssubject"));
			DynamicObjectCollection kpiTargets = middle.getDynamicObjectCollection("kpitarget");
			// Cleared before refilling so kpitarget mirrors kpiitems exactly and keeps no rows
			// from earlier runs.
			kpiTargets.clear();
			for (DynamicObject kpiItem : kpiGoals.getDynamicObjectCollection("kpiitems")) {
				kpiTargets.addNew().set("fbasedataid", kpiItem.get("fbasedataid"));
			}
		}
		SaveServiceHelper.save(middles);
	}

	/**
	 * 考核周期 A 年、B 季度、C 月在考核年度中的起止时间
	 */
	private Date[] getPeriod(String year, String rangeType, int seq) {
		// A null rangeType throws NullPointerException in the switch. "A" and any other unknown
		// code fall to the whole-year default.
		switch (rangeType) {
			case "B":
				// seq 2 with year "2026" gives April 1 00:00 through June 30 23:59:59.999 of 2026.
				return new Date[] { AssessMobHelper.getFirstDayOfQuarter(year, String.valueOf(seq)),
						AssessMobHelper.getLastDayOfQuarter(year, String.valueOf(seq)) };
			case "C":
				// goalseq is 1-based and months are 0-based, so seq 5 gives May.
				return new Date[] { AssessMobHelper.getFirstDayOfMonth(Integer.parseInt(year), seq - 1),
						AssessMobHelper.getLastDayOfMonth(Integer.parseInt(year), seq - 1) };
			default:
				return new Date[] { AssessMobHelper.getYearFirst(year), AssessMobHelper.getYearLast(year) };
		}
	}

	/**
	 * 与移动端考核查看的计算一致：考核项单据中本期间、人民币结算、符合过滤条件和商品范围的行含税金额之和，
	 * 渠道取考核项维度中该考核对象关联的渠道，按考核项的统计维度字段（默认订货渠道）过滤
	 */
	private BigDecimal calculateComplete(DynamicObject assessTarget, long subjectTypeId, long subjectId, Date start, Date end) {
		// An empty time field or count dimension falls back to orderdate and orderchannelid.
		String timePart = assessTarget.getString("timefield");
		if (timePart == null || timePart.isEmpty()) {
			timePart = "orderdate";
		}
		String channelPart = assessTarget.getString("countdimension");
		if (channelPart == null || channelPart.isEmpty()) {
			channelPart = "orderchannelid";
		}
		// billentity must be set, otherwise getDynamicObject returns null and this throws.
		String billSign = assessTarget.getDynamicObject("billentity").getString("number");
		// rangeFilter is used twice: in the query, and again as text in the per-line item check
		// below.
		QFilter rangeFilter = AssessTargetHelper.getAssessTargetFilter(assessTarget.getLong("id"));
		QFilter filter = new QFilter("settlecurrencyid", "=", AssessMobHelper.getCNYId()).and(rangeFilter);
		// The entity filter is optional; a null translation adds no condition.
		QFilter sourceFilter = FilterConditionUtil.translateInfoSqlFilter(billSign, assessTarget.getString("entityfilter"));
		if (sourceFilter != null) {
			filter.and(sourceFilter);
		}
		List<Long> channelIds = new ArrayList<>();
		// Only dimension rows for the bill's subject type that have a link entity apply. For each
		// one, the link entity's records whose subject field equals subjectId are loaded, and
		// their dimension field values become channel ids.
		for (DynamicObject dimension : assessTarget.getDynamicObjectCollection("entryentity")) {
			if (dimension.getLong("assesssubject") == subjectTypeId && dimension.getDynamicObject("linkbillentity") != null) {
				String subjectField = dimension.getString("assesssubjectfiled");
				String dimensionField = dimension.getString("dimensionfield");
				for (DynamicObject link : BusinessDataServiceHelper.load(dimension.getDynamicObject("linkbillentity").getString("number"),
						"id," + subjectField + "," + dimensionField, new QFilter(subjectField, "=", subjectId).toArray())) {
					channelIds.add(link.getLong(dimensionField));
				}
			}
		}
		// With no linked channels there is no channel condition, so sales of every channel count.
		if (!channelIds.isEmpty()) {
			filter.and(new QFilter(channelPart, "in", channelIds));
		}
		// Both bounds are inclusive; end is the last millisecond of the period from
		// AssessMobHelper.
		filter.and(new QFilter(timePart, ">=", start)).and(new QFilter(timePart, "<=", end));
		boolean isRange = assessTarget.getBoolean("isuseitemrange");
		BigDecimal total = BigDecimal.ZERO;
		for (DynamicObject order : BusinessDataServiceHelper.load(billSign, "id,itementry.itemid,itementry.taxamount", filter.toArray())) {
			for (DynamicObject line : order.getDynamicObjectCollection("itementry")) {
				// With the item range on, a line counts only if its item id appears as a whole
				// word in the range filter's text. \b keeps id 12 from matching inside 123.
				if (!isRange || Pattern.compile("\\b" + line.getLong("itemid_id") + "\\b").matcher(rangeFilter.toString()).find()) {
					total = total.add(line.getBigDecimal("taxamount"));
				}
			}
		}
		return total;
	}
}
