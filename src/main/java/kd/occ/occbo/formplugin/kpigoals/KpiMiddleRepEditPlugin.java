/*
 * Builds a KPI summary report on a form. Clicking the query toolbar item reruns statistics for the
 * chosen summary record and recomputes each total row's completion figures. It then copies header
 * fields, retargets the object fields and fills the annual, quarter and monthly grids from the
 * statistic rows. Every property change rebuilds the grid columns from the KPI target list. All
 * steps share state only through the form model and view.
 */
package kd.occ.occbo.formplugin.kpigoals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.occbo.business.helper.KpiStatisticsHelper;
import kd.occ.occbo.common.constant.OccboKpiMiddleEnt;
import kd.occ.occbo.common.constant.OccboKpigoals;

public class KpiMiddleRepEditPlugin extends AbstractFormPlugin implements IBillPlugin {
	private static final String KEY_QUERY = "query";
	private static final String KEY_QUERYKPI = "querykpi";
	@SuppressWarnings("unused")
	private static final String KEY_SHOWKPI = "showkpi";
	private static final String toolbarap = "toolbarap";
	private static final String fs_baseinfo = "fs_baseinfo";
	/**
	 * Both loadTableCol and getSortKPIIdList sort KPIs by this id, so the j-th column group and
	 * the j-th KPI in setKpiRepEntryData refer to the same KPI.
	 */
	private static final String MF_KPIITEMS_ID = "fbasedataid.id";
	private static final String F_YEAR = "annualyear";
	private static final String F_KPIOBJ = "kpiobj";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration on the toolbar, itemClick never receives the query click.
		this.addItemClickListeners(new String[] { toolbarap });
	}

	@Override
	public void createNewData(BizDataEventArgs e) {
		super.createNewData(e);
		// The base info panel stays hidden on a new form until a query is clicked.
		this.getView().setVisible(Boolean.FALSE, new String[] { fs_baseinfo });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// 查询KPI执行结果汇总
		if (KEY_QUERY.equals(key)) {
			// 区域返显隐藏列
			this.getView().setVisible(Boolean.TRUE, new String[] { fs_baseinfo });
			DynamicObject showKPI = (DynamicObject) this.getModel().getValue(KEY_QUERYKPI);
			if (showKPI == null) {
				this.getView().showMessage(ResManager.loadKDString("请先选择绩效考核汇总单据。", "KpiMiddleRepEditPlugin_0", "occ-occbo-formplugin"));
			} else {
				// 查询 根据解绩效明细信息初始化汇总单据
				String number = showKPI.getString("number");
				Long id = showKPI.getLong("kpiid");
				KpiStatisticsHelper ksh = new KpiStatisticsHelper();
				// Order matters: statistics must be written first, calculateTotalTargetData then
				// sums those fresh participant rows into the total rows, and only then is the
				// report read.
				ksh.statisticsKpiData(id);
				QFilter qFilter = new QFilter("number", "=", number);

				// 获取所有数据 重新计算总目标和完成情况
				calculateTotalTargetData(id);

				// The summary number must match exactly one middle record; zero rows means results
				// are not ready, and more than one aborts with an error.
				DynamicObjectCollection query = QueryServiceHelper.query("occbo_kpistatistmiddle", "number",
						qFilter.toArray());

				if (!CollectionUtils.isEmpty(query)) {
					if (query.size() > 1) {
						this.getView().showErrorNotification(ResManager.loadKDString("统计任务出错，有重复结果，请联系管理员。",
								"KpiMiddleRepEditPlugin_1", "occ-occbo-formplugin"));
						return;
					}
					// Resolving the field again from its number reloads the record, so
					// setKpiRepData reads the values stored after statistics ran.
					this.getModel().setItemValueByNumber(KEY_QUERYKPI, number);
					DynamicObject queryData = (DynamicObject) this.getModel().getValue(KEY_QUERYKPI);
					setKpiRepData(queryData);
				} else {
					this.getView().showErrorNotification(ResManager.loadKDString("暂无考核结果，请等待结果统计。",
							"KpiMiddleRepEditPlugin_2", "occ-occbo-formplugin"));
				}
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// Any property change reruns loadTable, whichever field changed; loadTable does nothing
		// while kpitarget is empty.
		loadTable();
	}

	/**
	 * 界面加载参数表格是否显示
	 */
	private void loadTable() {
		DynamicObjectCollection kpiItems = (DynamicObjectCollection) this.getModel()
				.getValue("kpitarget");
		if (!CollectionUtils.isEmpty(kpiItems)) {
			// 清空表格语言
			clearTable();
			// 加载表格控列
			loadTableCol();
			// 加载表头名称版本
			setAnnualGroupName();
		}
	}

	// 清空表格语言
	private void clearTable() {
		String[] entryArray = OccboKpigoals.getEntryArray();
		for (String entryKey : entryArray) {
			// Existing rows are cleared from every grid because the column layout they were filled
			// for is about to change.
			this.getModel().deleteEntryData(entryKey);
		}
	}

	// 加载表格控列
	private void loadTableCol() {
		// 获取KPI核心项
		DynamicObjectCollection kpiColl = (DynamicObjectCollection) this.getModel()
				.getValue("kpitarget");
		// This sorts the form's own kpitarget collection in place by KPI id, ascending.
		kpiColl.sort(Comparator.comparing(kpi -> kpi.getLong(MF_KPIITEMS_ID)));

		String kpiNameKey = "fbasedataid.name";

		// 获取表格
		String[] entryArray = OccboKpigoals.getEntryArray();
		// 待隐藏组ID集合
		Set<String> hideKey = new HashSet<>(64);
		Set<String> showKey = new HashSet<>(64);
		for (String entryKey : entryArray) {
			EntryGrid entryGrid = this.getControl(entryKey);
			// 表格控列
			List<Control> firstItems = entryGrid.getItems();
			// 前两列不是KPI分组，从下标2开始获取
			for (int i = 2; i < firstItems.size(); i++) {
				Container container = (Container) firstItems.get(i);
				// 第一组
				List<Control> secondItems = container.getItems();
				// j 在下面的隐藏循环中继续使用
				int j;
				// 如果KPI核心项存在
				for (j = 0; j < kpiColl.size(); j++) {
					Container containerForSecond = (Container) secondItems.get(j);
					String kpiGroupKey = containerForSecond.getKey();
					String kpiName = kpiColl.get(j).getString(kpiNameKey);
					entryGrid.setColumnProperty(kpiGroupKey, "header", new LocaleString(kpiName));
					showKey.add(kpiGroupKey);
				}
				for (; j < secondItems.size(); j++) {
					Container containerForSecond = (Container) secondItems.get(j);
					hideKey.add(containerForSecond.getKey());
				}
			}
		}
		this.getView().setVisible(Boolean.TRUE, showKey.toArray(new String[0]));
		this.getView().setVisible(Boolean.FALSE, hideKey.toArray(new String[0]));
		// mulrangetype is a comma-separated list of range codes, and it must be non-null here.
		// Each known code shows its grid panel, so "A,C" shows annualfign and monthlyfign. Unknown
		// codes map to null and are skipped.
		String mulrangetypes = (String) this.getModel().getValue("mulrangetype");
		String[] strList = mulrangetypes.split(",");
		for (String str : strList) {
			String fign = getFignMap().get(str);
			if (StringUtils.isNotEmpty(fign)) {
				this.getView().setVisible(Boolean.TRUE, new String[] { fign });
			}
		}
		this.getView().updateView("goalstable");
	}

	/**
	 * Header data goes first because the later steps read kpitarget, kpiobj and the summary's name
	 * from the model.
	 */
	private void setKpiRepData(DynamicObject queryData) {
		// 加载头部版本
		setKpiRepHeadData(queryData);
		// 加载表头名称版本
		setEntryName();
		// 加载参数对象版本
		setKPIObj();
		// 加载表体版本
		setKpiRepEntryData(queryData);
	}

	// 加载表头名称版本
	private void setAnnualGroupName() {
		// kpiyear must already be set; its name becomes the header of the year column in the
		// annual grid.
		DynamicObject kpiyear = (DynamicObject) this.getModel().getValue("kpiyear");
		String name = kpiyear.getString("name");
		EntryGrid entryGrid = this.getControl("annual");
		entryGrid.setColumnProperty(F_YEAR, "header", new LocaleString(name));
	}

	/**
	 * 加载表头名称
	 */
	private void setEntryName() {
		// Every entry grid gets the summary's name as its display name.
		DynamicObject queryData = (DynamicObject) getModel().getValue(KEY_QUERYKPI);
		LocaleString nameString = new LocaleString(queryData.getString("name"));
		String[] entryArray = OccboKpigoals.getEntryArray();
		for (String entryKey : entryArray) {
			EntryProp property = (EntryProp) getModel().getProperty(entryKey);
			property.setDisplayName(nameString);
		}
	}

	/**
	 * 加载参数对象版本
	 */
	private boolean setKPIObj() {
		// An empty kpiobj gives an empty type, so nothing is changed and false is returned.
		// Otherwise every object field's basedata property is pointed at that entity type. The
		// complex type is taken from a new empty object of the type.
		String baseEntityType = getEntityType();
		if (kd.bos.dataentity.utils.StringUtils.isNotBlank(baseEntityType)) {
			String[] baseTags = OccboKpigoals.getKPIObjArray();
			for (String baseTag : baseTags) {
				BasedataEdit basedataEdit = this.getControl(baseTag);
				BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
				DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(baseEntityType);
				basedataProp.setComplexType(dynamicObject.getDynamicObjectType());
				basedataProp.setBaseEntityId(baseEntityType);
			}
			return true;
		}
		return false;
	}

	private String getEntityType() {
		DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(F_KPIOBJ);
		String entityType = "";
		if (dynamicObject != null) {
			// The kpiobj record's basedatafield id holds an entity type number.
			entityType = dynamicObject.getString("basedatafield.id");
		}
		return entityType;
	}

	// 加载表头名则
	private void setKpiRepHeadData(DynamicObject queryData) {
		// These are the same five header fields the summary record carries.
		this.getModel().setValue("kpiyear", queryData.get("kpiyear"));
		this.getModel().setValue("mulrangetype", queryData.get("mulrangetype"));
		this.getModel().setValue("kpitarget", queryData.get("kpitarget"));
		this.getModel().setValue("kpiobj", queryData.get("kpiobj"));
		this.getModel().setValue("createtime", queryData.get("createtime"));
	}

	@SuppressWarnings("unused")
	private void calculateTotalTargetData1(Long id) {
		QFilter filter = new QFilter("kpigoals", "=", id);
		DynamicObject[] kpiDatasCollection = BusinessDataServiceHelper.load("occbo_kpistatistdata",
				OccboKpiMiddleEnt.selectsign, filter.toArray());
		if (!CollectionUtils.isEmpty(Arrays.asList(kpiDatasCollection))) {
			DynamicObject[] toBeSavedCollection = new DynamicObject[kpiDatasCollection.length];
			Map<String, List<DynamicObject>> groupRangeType = Arrays.stream(kpiDatasCollection)
					.collect(Collectors.groupingBy(data -> data.getString("rangetype") + data.get("kpi") + data.get("goalseq")));
			int k = 0;
			for (Map.Entry<String, List<DynamicObject>> entry : groupRangeType.entrySet()) {
				List<DynamicObject> allEntrys = entry.getValue();
				BigDecimal finishedValue = BigDecimal.ZERO;
				DynamicObject updatedValue = null;
				for (int i = 0; i < allEntrys.size(); i++) {
					// A subject below 1 marks the group's total row; rows with a real subject are
					// participants whose completion is summed.
					if (allEntrys.get(i).getLong("subject") < 1) {
						updatedValue = allEntrys.get(i);
					} else {
						finishedValue = finishedValue.add(allEntrys.get(i).getBigDecimal("complete"));
					}
				}
				if (updatedValue != null) {
					updatedValue.set("complete", finishedValue);
					if (updatedValue.getBigDecimal("goal").compareTo(BigDecimal.ZERO) > 0) {
						updatedValue.set("completerate",
								finishedValue.divide(updatedValue.getBigDecimal("goal"), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)));
					} else {
						updatedValue.set("completerate", BigDecimal.ZERO);
					}
					toBeSavedCollection[k] = updatedValue;
					k++;
				}
			}
			SaveServiceHelper.save(toBeSavedCollection);
		}
	}

	/**
	 * 根据计划目标数据 重新统计数据
	 */
	private void calculateTotalTargetData(Long id) {
		QFilter f = new QFilter("id", "=", id);
		// If the goals record no longer exists, nothing is recalculated.
		DynamicObject kpiGoals = QueryServiceHelper.queryOne("occbo_kpigoals", "id", f.toArray());
		if (kpiGoals == null)
			return;
		QFilter filter = new QFilter("kpigoals", "=", kpiGoals.getLong("id"));
		DynamicObjectCollection kpiDatasCollection = QueryServiceHelper.query("occbo_kpistatistdata",
				OccboKpiMiddleEnt.selectsign, filter.toArray());
		if (!CollectionUtils.isEmpty(kpiDatasCollection)) {
			// Rows are grouped by range type, KPI and goal sequence concatenated, so range "B",
			// KPI 1001 and sequence 2 give "B10012".
			Map<String, List<DynamicObject>> groupRangeType = kpiDatasCollection.stream()
					.collect(Collectors.groupingBy(data -> data.getString("rangetype") + data.get("kpi") + data.get("goalseq")));

			for (Map.Entry<String, List<DynamicObject>> entry : groupRangeType.entrySet()) {
				List<DynamicObject> allEntrys = entry.getValue();
				BigDecimal finishedValue = BigDecimal.ZERO;
				DynamicObject updatedValue = null;
				// If several rows in a group have a subject below 1, the last one is taken as the
				// total row.
				for (int i = 0; i < allEntrys.size(); i++) {
					if (allEntrys.get(i).getLong("subject") < 1) {
						updatedValue = allEntrys.get(i);
					} else {
						finishedValue = finishedValue.add(allEntrys.get(i).getBigDecimal("complete"));
					}
				}
				if (updatedValue != null) {
					// Query results are plain read rows, so the total row is reloaded with
					// loadSingle by its five key fields before it is set and saved.
					QFilter totalRowFilter = new QFilter("subject", "=", updatedValue.get("subject"));
					totalRowFilter.and(new QFilter("kpigoals", "=", updatedValue.get("kpigoals")));
					totalRowFilter.and(new QFilter("kpi", "=", updatedValue.get("kpi")));
					totalRowFilter.and(new QFilter("rangetype", "=", updatedValue.get("rangetype")));
					totalRowFilter.and(new QFilter("goalseq", "=", updatedValue.get("goalseq")));
					DynamicObject toBeSaveObj = BusinessDataServiceHelper.loadSingle("occbo_kpistatistdata",
							OccboKpiMiddleEnt.selectsign, totalRowFilter.toArray());
					if (null != toBeSaveObj) {
						toBeSaveObj.set("complete", finishedValue);
						// The rate is complete divided by goal, rounded half-up to 4 places, times
						// 100. For example, 45 / 120 gives 0.3750, stored as 37.5000. A goal of
						// zero or below gives a rate of 0.
						if (toBeSaveObj.getBigDecimal("goal").compareTo(BigDecimal.ZERO) > 0) {
							toBeSaveObj.set("completerate",
									finishedValue.divide(toBeSaveObj.getBigDecimal("goal"), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)));
						} else {
							toBeSaveObj.set("completerate", BigDecimal.ZERO);
						}
						// Each group's total row is saved separately as soon as it is computed.
						SaveServiceHelper.save(new DynamicObject[] { toBeSaveObj });
					}
				}

			}
		}
	}

	// 加载表体版本
	private void setKpiRepEntryData(DynamicObject queryData) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

		DynamicObject dataEntity = model.getDataEntity(true);
		// The KPI order here must match the header order set in loadTableCol.
		List<Long> sortKPIIdList = getSortKPIIdList(dataEntity);
		int kpiItemsSize = sortKPIIdList.size();
		// 获取统计表数据
		Long kpiid = queryData.getLong("kpiid");
		QFilter filter = new QFilter("kpigoals", "=", kpiid);
		DynamicObjectCollection kpiMiddleEnts = QueryServiceHelper.query("occbo_kpistatistdata",
				OccboKpiMiddleEnt.selectsign, filter.toArray());
		if (!CollectionUtils.isEmpty(kpiMiddleEnts)) {
			Map<String, List<DynamicObject>> groupRangeType = kpiMiddleEnts.stream()
					.collect(Collectors.groupingBy(data -> data.getString("rangetype")));
			for (Map.Entry<String, List<DynamicObject>> entry : groupRangeType.entrySet()) {
				// 以 标度单位->时间标度为标准进行分组
				List<DynamicObject> groupDynamicObject = entry.getValue();
				// 处理组集合 以KPIID加上年月日 进行分组 对同一时间标度的数据进行合并
				Map<String, List<DynamicObject>> groupKPIAndSeq = groupDynamicObject.stream()
						.collect(Collectors.groupingBy(data -> "" + data.getLong("kpi") + data.getInt("goalseq")));
				// 获取标度组ID
				String key = entry.getKey();
				// 获取标度组对应表格
				String entryKey = getEntryKey(key);
				EntryGrid entryGrid = this.getView().getControl(entryKey);
				// 清空表格
				model.deleteEntryData(entryKey);
				// 批量插入表格数据
				model.beginInit();
				TableValueSetter vs = new TableValueSetter();
				List<Control> controls = entryGrid.getItems();
				// Row subjects come from whichever group the map yields first, sorted ascending. A
				// total row with subject 0 therefore lands in row 0, which
				// addFirstRowContentForCollection relies on. Every group is assumed to hold the
				// same participants.
				List<DynamicObject> next = groupKPIAndSeq.values().iterator().next();
				List<Long> subjectIdList = new ArrayList<>(next.size());
				next.forEach(data -> subjectIdList.add(data.getLong("subject")));
				// 对参与者进行升序排列
				subjectIdList.sort(Long::compareTo);
				vs.addField(controls.get(0).getKey(), subjectIdList.toArray());

				// Column index i maps to goal sequence i - 1, so column 2 is sequence 1. Inside
				// each column, the j-th sub-container is the j-th sorted KPI.
				for (int i = 2; i < controls.size(); i++) {
					Container container = (Container) controls.get(i);
					// 获取第几组
					int seq = (i - 1);
					for (int j = 0; j < kpiItemsSize; j++) {
						long kpiId = sortKPIIdList.get(j);
						// 获取kpi同一标定组的集合
						List<DynamicObject> dataList = groupKPIAndSeq.get("" + kpiId + seq);
						if (!CollectionUtils.isEmpty(dataList)) {
							// 对绩效参与者集合进行排序
							dataList.sort(Comparator.comparingLong(data -> data.getLong("subject")));
							// 定义绩效值数组
							List<BigDecimal> values = new ArrayList<>(dataList.size());
							// 定义绩效完成数组
							List<BigDecimal> completeValues = new ArrayList<>(dataList.size());
							// 定义绩效完成率数组
							List<BigDecimal> completeRateValues = new ArrayList<>(dataList.size());
							// 将数据 设置键值对
							dataList.forEach(data -> {
								values.add(data.getBigDecimal("goal"));
								completeValues.add(data.getBigDecimal("complete"));
								completeRateValues.add(data.getBigDecimal("completerate"));
							});
							// 获取对应列
							Container kpiContainer = (Container) container.getItems().get(j);
							// The first control of a KPI sub-container is the goal field. Its key
							// with "_com" and "_rate" appended names the completion and rate
							// columns.
							DecimalEdit decimalEdit = (DecimalEdit) kpiContainer.getItems().get(0);
							String colKey = decimalEdit.getKey();
							vs.addField(colKey, values.toArray());
							String colKey_com = decimalEdit.getKey() + "_com";
							vs.addField(colKey_com, completeValues.toArray());
							String colKey_rate = decimalEdit.getKey() + "_rate";
							vs.addField(colKey_rate, completeRateValues.toArray());
						}

					}
				}
				// One row is created per array index, taken from the subject list and value
				// arrays.
				model.batchCreateNewEntryRow(entryKey, vs);
				model.endInit();

				DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection(entryKey);
				addFirstRowContentForCollection(entryCollection, entryKey);

				this.getView().updateView(entryKey);
			}

		}

	}

	/**
	 * 获取集合为当前表格第一行添加内容 当基础资料F7为空时 显示总目标文本
	 */
	private void addFirstRowContentForCollection(DynamicObjectCollection entryCollection, String entryKey) {
		if (!CollectionUtils.isEmpty(entryCollection)) {
			// An object id of 0 in the first row marks the total row. It gets a new, unsaved
			// object of the field's entity type whose name is the "total target" text, so the grid
			// has something to display.
			if (entryCollection.get(0).getLong(entryKey + "obj_id") == 0) {
				BasedataEdit basedataEdit = this.getControl(entryKey + "obj");
				BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
				String baseEntityId = basedataProp.getBaseEntityId();
				DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(baseEntityId);
				dynamicObject.set("name",
						ResManager.loadKDString("总目标", "KpiMiddleRepEditPlugin_3", "occ-occbo-formplugin"));
				entryCollection.get(0).set(entryKey + "obj", dynamicObject);
			}
		}
	}

	/**
	 * 获取当前表格绩效项列表 并按主键升序排列
	 */
	private List<Long> getSortKPIIdList(DynamicObject dataEntity) {

		// 获取KPI核心项集合
		DynamicObjectCollection kpiItemsColl = dataEntity.getDynamicObjectCollection("kpitarget");

		// The ids come from the kpitarget collection, sorted ascending.
		List<Long> sortKPIIdList = new ArrayList<>(kpiItemsColl.size());
		kpiItemsColl.forEach(kpi -> sortKPIIdList.add(kpi.getLong(MF_KPIITEMS_ID)));
		sortKPIIdList.sort(Long::compareTo);
		return sortKPIIdList;
	}

	private String getEntryKey(String key) {
		String entryKey = "";
		// An unknown range code returns an empty key.
		switch (key) {
		case "A":
			entryKey = "annual";
			break;
		case "B":
			entryKey = "quarter";
			break;
		case "C":
			entryKey = "monthly";
			break;
		default:
			break;
		}
		return entryKey;
	}

	/**
	 * A new map is built on every call; codes A, B and C map to the grid panel keys shown in
	 * loadTableCol.
	 */
	public static Map<String, String> getFignMap() {
		Map<String, String> fignMap = new HashMap<>();
		fignMap.put("A", "annualfign");
		fignMap.put("B", "quarterfign");
		fignMap.put("C", "monthlyfign");
		return fignMap;
	}
}
