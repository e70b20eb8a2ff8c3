/*
 * Drives a KPI goals bill form. Once a subject, period, range types and KPI items are chosen, it
 * shows one grid per range type: rows are assessed subjects, and decimal columns grouped by period
 * sequence hold one goal per KPI. On save or submit the grids are flattened into kpigoalsdata as
 * one record per subject, range type, KPI and sequence, and after load or save those records
 * rebuild the grids. The OccboKpigoals entry, subject field and range type arrays are parallel, so
 * index i of each names the same grid. Row 0 of every grid is an overall goal row with subject id
 * 0, and rows are added, mirrored and deleted together so the grids stay row-aligned.
 */
package kd.occ.occbo.formplugin.kpigoals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occbo.common.constant.OccboKpigoals;

/**
 * Registers itself as the F7 listener of its own fields, so selector events return to
 * beforeF7Select and afterF7Select, which branch on the field key.
 */
public class KPIGoalsEdit extends AbstractFormPlugin implements AfterF7SelectListener, BeforeF7SelectListener, IBillPlugin {
	/**
	 * 重新加载考核项表
	 */
	private static final String KEY_RELOAD="reload";

	/**
	 * Path of the id inside each row of the kpiitems multi-select collection; KPI ids read through
	 * it are sorted to fix the column order.
	 */
	private static final String MF_ID = "fbasedataid.id";

	/**
	 * Path of the KPI name in the same rows, used as the column caption.
	 */
	private static final String MF_NAME = "fbasedataid.name";

	/**
	 * 展开的链条上的"删除"事件，不用处理业务
	 */
    private static final String FLAG_CHAIN = "chain";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit assessPeriod = getView().getControl("assessperiod");
		assessPeriod.addAfterF7SelectListener(this);

		BasedataEdit kpiObj = getView().getControl("assesssubject");
		kpiObj.addBeforeF7SelectListener(this);

		MulBasedataEdit kpi = getView().getControl("kpiitems");
		kpi.addBeforeF7SelectListener(this);
		kpi.addAfterF7SelectListener(this);

		for (String entryKPIObj : OccboKpigoals.getKPIObjArray()) {
			BasedataEdit obj = getView().getControl(entryKPIObj);
			obj.addBeforeF7SelectListener(this);
			obj.addAfterF7SelectListener(this);
		}
	}

	@Override
	public void afterLoadData(EventObject e) {
		loadTable();
	}

	/**
	 * 根据已有的考核对象、考核项和目标填写还原整个考核目标
	 */
	protected void loadTable() {
		// Nothing is drawn without KPI items, because the columns depend on them. The order
		// matters: columns first, then values, then row 0 set up as the overall goal row of the
		// rebuilt grids.
		DynamicObjectCollection kpiItems =  (DynamicObjectCollection) getModel().getValue("kpiitems");
		if(!CollectionUtils.isEmpty(kpiItems)){
			drawTable();
			loadTableData();
			updateOverarchingGoalCol();
			getView().updateView("goalstable");
		}
	}

	/**
	 * Makes row 0 of each grid the overall goal. If the grid is empty or its first row has a real
	 * subject id, a new id-0 row is inserted at the top. Otherwise only the existing id-0 row's
	 * display object is replaced.
	 */
	private void updateOverarchingGoalCol() {
		DynamicObject dataEntity = getModel().getDataEntity(true);
		String[] entryArray = OccboKpigoals.getEntryArray();
		String[] kpiObjArray = OccboKpigoals.getKPIObjArray();
		for (int i = 0; i < entryArray.length; i++) {
			String entryKey = entryArray[i];
			String objKey = kpiObjArray[i];
			DynamicObjectCollection entryCollection = dataEntity.getDynamicObjectCollection(entryKey);
			// Built inside the loop, so each grid gets its own unsaved instance.
			DynamicObject overarchingGoalBaseData = getOverarchingGoalBaseData();
			//如果第一行不是总目标，执行插入
			if (CollectionUtils.isEmpty(entryCollection) ||
					entryCollection.get(0).getLong(objKey +"_id") != 0L){
				DynamicObject dynamicObject = (DynamicObject) entryCollection.getDynamicObjectType().createInstance();
				// The explicit id 0 is what checkDelete and fillGoalsDataEntry read to recognise
				// the overall goal row.
				dynamicObject.set(objKey + "_id",0L);
				dynamicObject.set(objKey, overarchingGoalBaseData);
				entryCollection.add(0, dynamicObject);
			}else{
				//如果此位置已是总目标
				DynamicObject dynamicObject = entryCollection.get(0);
				dynamicObject.set(objKey, overarchingGoalBaseData);
			}
		}
	}

	/**
	 * Collects subject ids into a TreeSet, so the subject column lists them ascending and without
	 * duplicates. Id 0 of the overall goal comes before positive ids. Nothing is rebuilt when
	 * kpigoalsdata is empty, and the grids cleared by drawTable stay empty.
	 */
	private void loadTableData() {
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		List<Long> sortKPIIdList = getSortKPIIdList(dataEntity);
		int kpiItemsSize = sortKPIIdList.size();
		DynamicObjectCollection tableData = dataEntity.getDynamicObjectCollection("kpigoalsdata");
		Set<Long> subjectIdSortSet = new TreeSet<>();
		tableData.forEach(dynamicObject -> {
			subjectIdSortSet.add(dynamicObject.getLong("subjectid"));
		});
		Object[] subjectIdArray = subjectIdSortSet.toArray();
		if(!CollectionUtils.isEmpty(tableData)){
			// Records are grouped by range type. A range type with no records still gets its
			// subject column filled, but no goal values.
			Map<String, List<DynamicObject>> groupRangeType = tableData.stream().collect(Collectors.groupingBy(data -> data.getString("rangetype")));
			String[] rangeTypeArray = OccboKpigoals.getRangeTypeArray();
			String[] entryArray = OccboKpigoals.getEntryArray();
			for (int rangeTypeIndex = 0; rangeTypeIndex < rangeTypeArray.length; rangeTypeIndex++) {
				String entryKey = entryArray[rangeTypeIndex];
				EntryGrid entryGrid = getView().getControl(entryKey);
				// Existing rows are removed and all rows recreated in one batch from the
				// column-wise values in vs, where every field carries one value per subject.
				model.deleteEntryData(entryKey);
				model.beginInit();
				TableValueSetter vs = new TableValueSetter();
				List<Control> controls = entryGrid.getItems();
				//考核对象
				vs.addField(controls.get(0).getKey(), subjectIdArray);
				String rangeType = rangeTypeArray[rangeTypeIndex];
				List<DynamicObject> groupDynamicObject = groupRangeType.get(rangeType);
				//考核目标
				if(!CollectionUtils.isEmpty(groupDynamicObject)){
					// The key is the KPI id followed by the period sequence as text, e.g. KPI 15
					// at sequence 3 gives "153".
					Map<String, List<DynamicObject>> groupKPIAndSeq = groupDynamicObject.stream().collect(Collectors.groupingBy(data -> "" + data.getLong("kpiid") + data.getInt("goalseq")));
					fillGoalsValue(controls, kpiItemsSize, sortKPIIdList, groupKPIAndSeq, vs);
				}
				model.batchCreateNewEntryRow(entryKey, vs);
				model.endInit();
			}
		}
	}

	/**
	 * For each period container (control index i, sequence i-1) and each KPI in ascending id
	 * order, fills the j-th decimal column with that KPI's goals for that sequence. Example: KPI
	 * ids [7, 9] and the container at index 3 fill column 0 from key "72" and column 1 from key
	 * "92".
	 */
	private void fillGoalsValue(List<Control> controls, int kpiItemsSize, List<Long> sortKPIIdList, Map<String, List<DynamicObject>> groupKPIAndSeq, TableValueSetter vs) {
		// 从第三个字段开始
		for (int i = 2; i < controls.size(); i++) {
			Container container = (Container) controls.get(i);
			//seq 对应频率的周期次序
			int seq = i - 1;
			for (int j = 0; j < kpiItemsSize; j++) {
				long kpiId = sortKPIIdList.get(j);
				List<DynamicObject> dataList = groupKPIAndSeq.get("" + kpiId + seq);
				// Sorting by subject id matches the TreeSet order of the subject column, so the
				// k-th value lands on the k-th subject row.
				dataList.sort(Comparator.comparingLong(data -> data.getLong("subjectid")));
				List<BigDecimal> values = new ArrayList<>(dataList.size());
				dataList.forEach(data -> {
					values.add(data.getBigDecimal("goal"));
				});
				DecimalEdit decimalEdit = (DecimalEdit) container.getItems().get(j);
				String colKey = decimalEdit.getKey();
				vs.addField(colKey, values.toArray());
			}
		}
	}

	/**
	 * 获得字段名次序对应的考核项Id列表
	 * @return
	 */
	private List<Long> getSortKPIIdList(DynamicObject dataEntity) {
		DynamicObjectCollection kpiItemsColl = dataEntity.getDynamicObjectCollection("kpiitems");
		//对应字段名次序的考核项列表
		List<Long> sortKPIIdList = new ArrayList<>(kpiItemsColl.size());
		kpiItemsColl.forEach(kpi -> {
			sortKPIIdList.add(kpi.getLong(MF_ID));
		});
		// Ascending id order must match the sort in loadTableCol, since both map KPI j to column j
		// of every container.
		sortKPIIdList.sort(Long::compareTo);
		return sortKPIIdList;
	}

	/**
	 * Returns an extra selector filter only for the two subject numbers listed. Any other number
	 * gives null, and the caller then adds no filter.
	 */
	protected QFilter getCustomQFilter(String number){
		// 有部分考核对象想过滤一下数据
		QFilter customQFilter = null;
		switch (number){
			case "KHDX210716-0002":
				customQFilter = getChannelUserQFilter();
				break;
			case "KHDX210716-0004":
				customQFilter = getSaleOrgQFilter();
				break;
			default:
			    break;
		}
		return customQFilter;
	}

	/**
	 * 渠道用户
	 * @return
	 */
	private QFilter getChannelUserQFilter(){
		// Collects the distinct sysuser ids from ocdbd_channeluser and limits the selector to
		// those ids. The count only presizes the list, and the copy is the dataset that is
		// iterated. The try block closes all three datasets.
		ORM orm = ORM.create();
		try (DataSet query = orm.queryDataSet(this.getClass().getName(), "ocdbd_channeluser", "sysuser", null);
				DataSet distinct = query.distinct(); DataSet copy = distinct.copy()) {
			int count = distinct.count("sysuser", true);
			List<Long> channelUserIdList = new ArrayList<>(count);
			while (copy.hasNext()){
				Row next = copy.next();
				channelUserIdList.add(next.getLong("sysuser"));
			}
			return new QFilter("id", "in", channelUserIdList);
		}
	}

	/**
	 * 销售组织
	 * @return
	 */
	private QFilter getSaleOrgQFilter(){
		// Limits the selector to records whose fissale flag is '1'.
		return new QFilter("fissale", "=", '1');
	}

	/**
	 * Clears all grids first, so old rows never meet a new column layout. If the subject gives no
	 * base data type, the grids stay as they are and an error is shown. Expects assessperiod to be
	 * set, because its name becomes the annual group header.
	 */
	private void drawTable() {
		clearTable();
		if (setKPIObj()) {
			DynamicObject period = (DynamicObject) getModel().getValue("assessperiod");
			setAnnualGroupName(period.getString("name"));
			loadTableCol();
			getView().setVisible(Boolean.TRUE, "goalstable");
		}else{
			getView().showErrorNotification(ResManager.loadKDString("考核对象出错：无对应的基础资料。", "KPIGoalsEdit_0", "occ-occbo-formplugin", new Object[0]));
		}
	}

	/**
	 * Uses the base entity of the annualobj field, which setKPIObj points at the subject's entity
	 * type, so the row-0 object has the same type as real subjects.
	 */
	private DynamicObject getOverarchingGoalBaseData() {
		BasedataEdit basedataEdit = getControl("annualobj");
		BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
		String baseEntityId = basedataProp.getBaseEntityId();
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(baseEntityId);
		dynamicObject.set("name", ResManager.loadKDString("总目标", "KPIGoalsEdit_1", "occ-occbo-formplugin", new Object[0]));
		return dynamicObject;
	}

	/**
	 * Removes every row of each grid, including the overall goal row, which the callers add back
	 * afterwards.
	 */
	private void clearTable() {
		String[] entryArray = OccboKpigoals.getEntryArray();
		for (String entryKey : entryArray) {
			getModel().deleteEntryData(entryKey);
		}
	}

	/**
	 *	设置动态表格列
	 *	考核项名称，语言跟随切换。（id）
	 */
	private void loadTableCol() {
		DynamicObjectCollection kpiColl = (DynamicObjectCollection) getModel().getValue("kpiitems");
		// Sorts the kpiitems collection itself by ascending id, the order getSortKPIIdList also
		// uses, so caption j and goal column j refer to the same KPI.
		kpiColl.sort(Comparator.comparing(kpi -> kpi.getLong(MF_ID)));
		String[] entryArray = OccboKpigoals.getEntryArray();
		Set<String> hideKey = new HashSet<>(64);
		Set<String> showKey = new HashSet<>(64);
		for (String entryKey : entryArray) {
			EntryGrid entryGrid = getControl(entryKey);
			List<Control> items = entryGrid.getItems();
			// Period containers start at control index 2. In each container the first
			// kpiColl.size() columns get KPI names and are shown, and the rest are hidden.
			// Example: 3 KPIs in a 10-column container show columns 0 to 2 and hide 3 to 9. Each
			// container must have at least as many columns as there are KPIs.
			for (int i = 2; i < items.size(); i++) {
				Container container = (Container)items.get(i);
				List<Control> colItems = container.getItems();
				int j = 0;
				for (; j < kpiColl.size(); j++) {
					DecimalEdit col = (DecimalEdit) colItems.get(j);
					String colName = kpiColl.get(j).getString(MF_NAME);
					col.setCaption(new LocaleString(colName));
					showKey.add(col.getKey());
				}
				for (; j < colItems.size(); j++) {
					DecimalEdit col = (DecimalEdit) colItems.get(j);
					hideKey.add(col.getKey());
				}
			}
		}
		// Keys are gathered across all grids and applied in two visibility calls.
		getView().setVisible(Boolean.TRUE, showKey.toArray(new String[0]));
		getView().setVisible(Boolean.FALSE, hideKey.toArray(new String[0]));
	}

	/**
	 * 根据具体类型再设定
	 */
	private boolean setKPIObj() {
		String baseEntityType = getEntityType();
		if(StringUtils.isNotBlank(baseEntityType)){
			// 考核对象
			String[] baseTags = OccboKpigoals.getKPIObjArray();
			for (String baseTag : baseTags) {
				BasedataEdit basedataEdit = getControl(baseTag);
				BasedataProp basedataProp = (BasedataProp) basedataEdit.getProperty();
				// 此值是实时变更, 所以后面不用单独设置值, 或者切换考核对象时会有 bug
				DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(baseEntityType);
				basedataProp.setComplexType(dynamicObject.getDynamicObjectType());
				basedataProp.setBaseEntityId(baseEntityType);
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads the entity type id through the subject's basedatafield reference. Returns an empty
	 * string when no subject is chosen.
	 */
	private String getEntityType() {
		String baseTag = "basedatafield";
		String fieldName = "id";
		DynamicObject dynamicObject = (DynamicObject) getModel().getValue("assesssubject");
		String entityType = "";
		if(dynamicObject!=null){
			entityType = dynamicObject.getString(baseTag + "." + fieldName);
		}
		return entityType;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String name = property.getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change in the change set is read.
		ChangeData changeData = changeSet[0];
		switch (name){
			case "assesssubject":
				// The columns depend on the KPI items, so a new subject clears them and hides the
				// grids until new items are selected.
				clearKPIDataAndTable();
				getView().setVisible(Boolean.FALSE, "goalstable");
				break;
			case "assessperiod":
				DynamicObject newValue = (DynamicObject) changeData.getNewValue();
				if(newValue!=null){
					setAnnualGroupName(newValue.getString("name"));
				}else{
					// Restores the old value when the period is cleared, so the period can be
					// changed but never emptied. A new period renames the annual group header.
					getModel().setValue("assessperiod", changeData.getOldValue());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 切换考核对象，考核项务必要重新构成
	 */
	private void clearKPIDataAndTable() {
		getModel().setValue("kpiitems", null);
	}

	@Override
	public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
		BasedataEdit source = (BasedataEdit)afterF7SelectEvent.getSource();
		String key = source.getKey();
		switch (key){
			case "kpiitems":
				drawTable();
				updateOverarchingGoalCol();
				getView().updateView("goalstable");
				break;
			case "annualobj":
				syncEntryKPIObjData(afterF7SelectEvent);
				updateOverarchingGoalCol();
				getView().updateView("goalstable");
				break;
			case "quarterobj":
				break;
			case "monthlyobj":
				break;
			default:
			    break;
		}
	}

	/**
	 * 封装当修改年考核项时，其他两个其他周期数据同步
	 * @param afterF7SelectEvent
	 */
	private void syncEntryKPIObjData(AfterF7SelectEvent afterF7SelectEvent) {
		ListSelectedRowCollection listSelectedRowCollection = afterF7SelectEvent.getListSelectedRowCollection();
		int changeSize = listSelectedRowCollection.size();
		int currentRowIndex = afterF7SelectEvent.getCurrentRowIndex();
		BillModel billModel = (BillModel) getModel();
		DynamicObject dataEntity = billModel.getDataEntity(true);
		// Reads the annual rows just filled by the selection, one per selected record.
		DynamicObject[] entryEntity = billModel.getEntryEntity("annual", currentRowIndex, currentRowIndex + changeSize);
		List<DynamicObject> changeBase = new ArrayList<>(changeSize);
		for (DynamicObject row : entryEntity) {
			DynamicObject baseObj = row.getDynamicObject("annualobj");
			changeBase.add(baseObj);
		}
		String[] entryArray = OccboKpigoals.getEntryArray();
		String[] kpiObjArray = OccboKpigoals.getKPIObjArray();
		// 不需要考虑总目标
		// entryArray[0]== annual
		for (int i = 1; i < kpiObjArray.length; i++) {
			String kpiObjKey = kpiObjArray[i];
			String entryKey = entryArray[i];
			DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(entryKey);
			DynamicObject dynamicObject = dynamicObjectCollection.get(currentRowIndex);
			dynamicObject.set(kpiObjKey, changeBase.get(0));
			// The _id value is set alongside the object, because row identity is read from _id
			// elsewhere.
			dynamicObject.set(kpiObjKey + "_id", changeBase.get(0).getLong("id"));
			if(changeSize>1){
				for (int j = 1; j < changeSize; j++) {
					DynamicObject instance = (DynamicObject) dynamicObjectCollection.getDynamicObjectType().createInstance();
					instance.set(kpiObjKey, changeBase.get(j));
					instance.set(kpiObjKey + "_id", changeBase.get(j).getLong("id"));
					dynamicObjectCollection.add(currentRowIndex+j, instance);
				}
			}
		}
	}

	private void setAnnualGroupName(String name) {
		EntryGrid entryGrid = getControl("annual");
		// Sets the header of the annualgroup column in the annual grid to the period name.
		entryGrid.setColumnProperty("annualgroup", "header", new LocaleString(name));
	}

	/**
	 * 查询当前选择的考核对象下所有的考核项，供选择
	 * @return 带考核对象ID
	 */
	private QFilter filterKPI() {
		// Keeps only KPI items linked to the chosen subject's id. requiredParam has already
		// checked that the subject is set.
		String fieldName = String.join(".", "linkassesssubject", MF_ID);
		DynamicObject kpiObj = (DynamicObject) getModel().getValue("assesssubject");
		return new QFilter(fieldName, "=", kpiObj.getLong("id"));
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		BasedataEdit source = (BasedataEdit)beforeF7SelectEvent.getSource();
		String key = source.getKey();
		QFilter qFilter;
		switch (key){
			case "assesssubject":
				// Changing the subject while KPI items exist first asks for confirmation.
				changeDataHandle(beforeF7SelectEvent, "assesssubject");
				break;
			case "kpiitems":
				// Opens only when subject, period and range types are filled. It then passes the
				// same confirmation step, and the list is limited to the subject's KPIs.
				if(requiredParam(beforeF7SelectEvent)){
					changeDataHandle(beforeF7SelectEvent, "kpiitems");
					qFilter = filterKPI();
					beforeF7SelectEvent.addCustomQFilter(qFilter);
					beforeF7SelectEvent.getFormShowParameter().addCustPlugin(KPIF7CustomPlugin.class.getName());
				}
				break;
			case "annualobj":
				qFilter = filterSelectedData();
				DynamicObject subject = (DynamicObject) getModel().getValue("assesssubject");
				// The subject number may add a further condition to the exclusion filter.
				QFilter customQFilter = getCustomQFilter(subject.getString("number"));
				if(customQFilter!=null){
					qFilter.and(customQFilter);
				}
				beforeF7SelectEvent.addCustomQFilter(qFilter);
				beforeF7SelectEvent.getFormShowParameter().addCustPlugin(EntryKPIObjCustomPlugin.class.getName());
				break;
			case "quarterobj":
				break;
			case "monthlyobj":
				break;
			default:
			    break;
		}
	}

	/**
	 * 考核对象查询条件中过滤已选择的考核对象
	 * 如此，三对应的周期种的数据仍然是一一对应
	 */
	private QFilter filterSelectedData() {
		DynamicObjectCollection entryEntity = getModel().getEntryEntity("annual");
		List<Long> basedataIdList  = new ArrayList<>(entryEntity.size());
		entryEntity.forEach(entity->{
			// The overall goal row adds id 0 to the excluded ids.
			basedataIdList.add(entity.getLong("annualobj_id"));
		});
		return new QFilter("id", "not in", basedataIdList);
	}

	/**
	 * 切换考核对象, 考核项, 已经生成周期, 则不可以弹选, 需要先删除所有的周期和表格内容
	 * @param beforeF7SelectEvent
	 * @param basedataKey
	 */
	private void changeDataHandle(BeforeF7SelectEvent beforeF7SelectEvent, String basedataKey) {
		DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel().getValue("kpiitems");
		if(!CollectionUtils.isEmpty(dynamicObjectCollection) && !reloadTable()){
			getView().showConfirm(
					ResManager.loadKDString(
							"修改此项，会重新生成目标填写项，并清空现有表格中的值，确定修改吗？",
							"KPIGoalsEdit_2",
							"occ-occbo-formplugin",
							new Object[0]
					),
					null,
					MessageBoxOptions.OKCancel,
					null,
					new ConfirmCallBackListener(KEY_RELOAD),
					null,
					basedataKey);
			beforeF7SelectEvent.setCancel(true);
		}else{
			getPageCache().remove(KEY_RELOAD);
		}
	}

	/**
	 * 判断表格是否需要初始化
	 * 若已经需要清空
	 */
	private boolean reloadTable() {
		// A missing flag parses to false, so no consent is assumed.
		String reload = getPageCache().get(KEY_RELOAD);
		return Boolean.parseBoolean(reload);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		if(KEY_RELOAD.equals(callBackId) && result == MessageBoxResult.Yes){
			getPageCache().put(KEY_RELOAD, 	Boolean.TRUE.toString());
			String basedataKey = (String) messageBoxClosedEvent.getCustomVaule();
			BasedataEdit kpiObj = getView().getControl(basedataKey);
			kpiObj.addBeforeF7SelectListener(this);
			kpiObj.click();
		}
	}

	/**
	 * 前置参数检查
	 * @param beforeF7SelectEvent
	 * @return
	 */
	private boolean requiredParam(BeforeF7SelectEvent beforeF7SelectEvent) {
		IDataModel model = getModel();
		// 考核年度、考核周期、考核对象
		List<String> emptyObj = new ArrayList<>(4);
		addTipObj(emptyObj, model.getValue("assesssubject"),ResManager.loadKDString("考核对象", "KPIGoalsEdit_3",
				"occ-occbo-formplugin", new Object[0]));
		addTipObj(emptyObj, model.getValue("assessperiod"),ResManager.loadKDString("考核年度", "KPIGoalsEdit_4",
				"occ-occbo-formplugin", new Object[0]));
		addTipObj(emptyObj, model.getValue("mulrangetype"), ResManager.loadKDString("考核周期", "KPIGoalsEdit_5",
				"occ-occbo-formplugin", new Object[0]));

		if(emptyObj.size()>0){
			getView().showTipNotification(String.format(  ResManager.loadKDString(
					"请先填写%1$s",
					"KPIGoalsEdit_8",
					"occ-occbo-formplugin",
					new Object[0]
			), emptyObj.toString()));
			beforeF7SelectEvent.setCancel(true);
			return false;
		}
		return true;
	}

	private void addTipObj(List<String> emptyObj, Object obj, String name) {
		if(obj == null){
			emptyObj.add(name);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String key = formOperate .getOperateKey();
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		switch (key){
			case "save":
			case "submit":
				// Flattens the grids into kpigoalsdata before the save runs, so the stored records
				// match what is shown.
				structureEntry(dataEntity);
				getView().updateView("kpigoalsdata");
				break;
			case "deleteentry_annual":
			case "deleteentry_quarter":
			case "deleteentry_monthly":
				// Checks row 0 first, then mirrors the deletion to the other grids.
				checkDelete(args, formOperate);
				// 目标项行删除同步
				syncDeleteEntry(formOperate);
				// Restores an overall goal row at the top of each grid after the rows change.
				updateOverarchingGoalCol();
				break;
			default:
			    break;
		}
	}

	/**
	 * 构建考核目标数据
	 * @param dataEntity
	 */
	private void structureEntry(DynamicObject dataEntity) {
		List<Long> sortKPIIdList = getSortKPIIdList(dataEntity);
		if(!CollectionUtils.isEmpty(sortKPIIdList)){
			DynamicObjectCollection kpiGoalsDataColl = dataEntity.getDynamicObjectCollection("kpigoalsdata");
			kpiGoalsDataColl.clear();
			int kpiItemsSize = sortKPIIdList.size();
			String mulRangeType = dataEntity.getString("mulrangetype");
			if(StringUtils.isNotBlank(mulRangeType)){
				String[] rangeTypeArray = OccboKpigoals.getRangeTypeArray();
				String[] entryArray = OccboKpigoals.getEntryArray();
				String[] typeArray = mulRangeType.split(",");
				Set<String> typeSet = Arrays.stream(typeArray).collect(Collectors.toSet());
				for (int typeIndex = 0; typeIndex < rangeTypeArray.length; typeIndex++) {
					String type = rangeTypeArray[typeIndex];
					if(typeSet.contains(type)){
						String entryKey = entryArray[typeIndex];
						String[][] fieldKeyMatrix = getEntryFieldKey(entryKey, kpiItemsSize);
						DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(entryKey);
						fillGoalsDataEntry(entryEntity, fieldKeyMatrix, kpiItemsSize, sortKPIIdList, kpiGoalsDataColl, type);
					}
				}
			}
		}
	}

	/**
	 * 迭代考核目标表格内容, 转移保存
	 * @param entryEntity
	 * @param fieldKeyMatrix
	 * @param kpiItemsSize
	 * @param kpiGoalsDataColl
	 * @param type
	 */
	private void fillGoalsDataEntry(DynamicObjectCollection entryEntity, String[][] fieldKeyMatrix, int kpiItemsSize, List<Long> sortKPIIdList, DynamicObjectCollection kpiGoalsDataColl, String type) {
		// Produces one record per period sequence and KPI for each kept row. Example: 12 period
		// containers and 3 KPIs give 36 records per subject row, with goalseq 1 to 12.
		for (DynamicObject entryData : entryEntity) {
			// The overall goal row carries subject id 0 here, so it is saved with subjectid 0 and
			// restored to the first row on load. Any other row without a subject is not saved, as
			// its goals would be restored onto the next subject's row.
			long subjectId = entryData.getLong(fieldKeyMatrix[0][0] + "_id");
			if (subjectId == 0L && entryData != entryEntity.get(0)) {
				continue;
			}
			for (int seq = 1; seq < fieldKeyMatrix.length; seq++) {
				String[] fieldKeyArray = fieldKeyMatrix[seq];
				for (int j = 0; j < kpiItemsSize; j++) {
					long kpiId = sortKPIIdList.get(j);
					String fieldKey = fieldKeyArray[j];
					BigDecimal goal = entryData.getBigDecimal(fieldKey);
					DynamicObject kpiGoalsData = kpiGoalsDataColl.addNew();
					kpiGoalsData.set("subjectid", subjectId);
					kpiGoalsData.set("rangetype", type);
					kpiGoalsData.set("kpiid", kpiId);
					kpiGoalsData.set("goalseq", seq);
					kpiGoalsData.set("goal", goal);
				}
			}
		}
	}

	/**
	 * 获得表格中所有的字段编号[第一个字段为考核对象\标题字段\总目标]
	 * kpiItemsSize: 考核项数量[字段数：不含总目标]
	 */
	private String[][] getEntryFieldKey(String entryKey, int kpiItemsSize) {
		// Row 0 holds the subject field key, and row seq holds the keys of the first kpiItemsSize
		// columns of the container at control index seq+1. Example: 14 controls give 13 rows, row
		// 0 plus sequences 1 to 12.
		EntryGrid entryGrid = getView().getControl(entryKey);
		List<Control> controls = entryGrid.getItems();
		String[][] fieldKeyMatrix = new String[controls.size() - 1][];
		fieldKeyMatrix[0] = new String[]{controls.get(0).getKey()};
		for (int i = 2; i < controls.size(); i++) {
			//i对应着控件的下标，charcode
			Container container = (Container) controls.get(i);
			//seq 对应频率的周期次序
			int seq = i - 1;
			String[] fieldKeyArray = new String[kpiItemsSize];
			for (int j = 0; j < kpiItemsSize; j++) {
				fieldKeyArray[j] = container.getItems().get(j).getKey();
			}
			fieldKeyMatrix[seq] = fieldKeyArray;
		}
		return fieldKeyMatrix;
	}

	/**
	 * 判断删除的行
	 * 如果删除总目标, 则不允许删除
	 * @param args
	 * @param formOperate
	 */
	private void checkDelete(BeforeDoOperationEventArgs args, FormOperate formOperate) {
		String currEntryKey = (String)formOperate.getParameter().get("entryId");
		EntryGrid entry = getControl(currEntryKey);
		BasedataEdit basedataEdit = (BasedataEdit) entry.getControls().get(0);
		String key = basedataEdit.getKey();
		int[] selectRows = entry.getSelectRows();
		DynamicObject[] dataEntitys = entry.getEntryData().getDataEntitys();
		for (int i : selectRows) {
			if(i==0 && dataEntitys[i].getLong(key+"_id")== 0){
				getView().showTipNotification(ResManager.loadKDString("总目标不允许删除，请排除总目标后，再进行删除。", "KPIGoalsEdit_7",
						"occ-occbo-formplugin", new Object[0]));
				args.setCancel(true);
			}
		}
	}

	/**
	 * 视图层，不需要错误检测
	 * @param formOperate
	 */
	private void syncDeleteEntry(FormOperate formOperate) {
		// A delete started by the user has no chain variable. Its selected rows are copied to the
		// other grids, and each other delete-entry operation is invoked with chain set, so those
		// runs skip this block and start no further deletes.
		if(formOperate.getOption().getVariableValue(FLAG_CHAIN, null)==null){
			syncSelectRow(formOperate);
			OperateOption operation = OperateOption.create();
			operation.setVariableValue(FLAG_CHAIN, "1");
			String key = formOperate.getOperateKey();
			for (String op : OccboKpigoals.getOPDeleteEntryArray()) {
				if(!op.equals(key)){
					getView().invokeOperation(op, operation);
				}
			}
		}
	}

	/**
	 * 将当前分录的选中行同步到其他周期分录
	 * @param formOperate
	 */
	private void syncSelectRow(FormOperate formOperate) {
		// Selects the same row indexes in every other grid. These match the same subjects only
		// while the grids stay row-aligned.
		String currEntryKey = (String)formOperate.getParameter().get("entryId");
		EntryGrid entry = getControl(currEntryKey);
		int[] selectRows = entry.getSelectRows();
		for (String entryKey : OccboKpigoals.getEntryArray()) {
			if(!entryKey.equals(currEntryKey)){
				entry = getControl(entryKey);
				entry.getEntryState().selectRow(selectRows);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		switch (key){
			case "save":
			case "submit":
				// After saving, rebuilds the grids from the stored goal records.
				loadTable();
				break;
			case "newentry_annual":
				// A new annual row is matched by new monthly and quarter rows, and then the annual
				// subject selector opens for it.
				getView().invokeOperation("newentry_monthly");
				getView().invokeOperation("newentry_quarter");
				BasedataEdit basedataEdit = getControl("annualobj");
				basedataEdit.click();
				break;
			default:
		}
	}
}
