package kd.occ.occbo.common.constant;

/**
 * @description KPI考核结果明细（occbo_kpistatistdata）
 */
public class OccboKpiMiddleEnt {
	/**
	 * 查询、加载的字段：考核目标单、考核对象、考核项、考核周期、周期次序、目标、完成、完成率
	 */
	public static final String selectsign = "id,kpigoals,subject,kpi,rangetype,goalseq,goal,complete,completerate";
}
