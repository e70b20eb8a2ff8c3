/*
 * Holds the annual, quarterly and monthly entry keys of the KPI goals bill in the same order as
 * range codes A, B and C. From those keys it builds each entry's object field name and delete
 * operation name. The getters return clones or new arrays, so callers cannot change the shared
 * arrays.
 */
package kd.occ.occbo.common.constant;

/**
 * @description KPI目标单（occbo_kpigoals）的分录、考核对象字段、考核周期和分录删除操作标识
 */
public class OccboKpigoals {
	/**
	 * 年度、季度、月度分录，顺序与考核周期 A、B、C 一致
	 */
	private static final String[] ENTRY_ARRAY = { "annual", "quarter", "monthly" };
	private static final String[] RANGE_TYPE_ARRAY = { "A", "B", "C" };

	public static String[] getEntryArray() {
		// The clone keeps changes made by callers away from ENTRY_ARRAY.
		return ENTRY_ARRAY.clone();
	}

	/**
	 * 各分录的考核对象字段：分录标识 + obj
	 */
	public static String[] getKPIObjArray() {
		String[] kpiObjArray = new String[ENTRY_ARRAY.length];
		for (int i = 0; i < ENTRY_ARRAY.length; i++) {
			// For example, "quarter" gives "quarterobj".
			kpiObjArray[i] = ENTRY_ARRAY[i] + "obj";
		}
		return kpiObjArray;
	}

	public static String[] getRangeTypeArray() {
		return RANGE_TYPE_ARRAY.clone();
	}

	/**
	 * 各分录的删除行操作：deleteentry_ + 分录标识
	 */
	public static String[] getOPDeleteEntryArray() {
		String[] opArray = new String[ENTRY_ARRAY.length];
		for (int i = 0; i < ENTRY_ARRAY.length; i++) {
			// For example, "monthly" gives "deleteentry_monthly".
			opArray[i] = "deleteentry_" + ENTRY_ARRAY[i];
		}
		return opArray;
	}
}
