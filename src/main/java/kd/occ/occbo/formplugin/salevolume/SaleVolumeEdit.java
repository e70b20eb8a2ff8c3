/*
 * Backs the edit form of a sales-volume bill, keeping its entry grid and header fields consistent
 * with the chosen opening channel. Field changes, button clicks, F7 lookups, operations and dialog
 * callbacks all route through the event overrides to private helpers. Serial numbers reach
 * fillGoodsEntity from two places: typed into serialno_input, or returned as an array from the
 * batch dialog. fillGoodsEntity resolves them through scanNumbers and appends the matching rows.
 * Changing the channel clears every entry row, then refills saleorg, seller, depart and region
 * from the channel's supply relation and sale-org detail. Totals are recomputed after quantity or
 * amount edits, row deletion, import, channel change and serial filling, and most lookups are
 * cancelled until a channel is set.
 */
package kd.occ.occbo.formplugin.salevolume;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.occ.ocbase.business.b2b.ItemBusinessHelper;
import kd.occ.ocbase.business.helper.UnitConvertHelper;
import kd.occ.ocbase.business.helper.saleorder.SaleOrderBusinessHelper;
import kd.occ.ocbase.common.enums.GoodsTypeEnum;
import kd.occ.ocbase.common.enums.SnStatusEnum;
import kd.occ.ocbase.common.helper.CSerialHelper;
import kd.occ.ocbase.common.helper.CSupplierHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.helper.SaleVolumeHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.FormShowUtils;

public class SaleVolumeEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * Key of the batch-serial button; registered for clicks in registerListener and dispatched in
     * click.
     */
    private static final String btn_batchinputserial = "btn_batchinputserial";
    private static final String btn_supplyinputserial = "btn_supplyinputserial";
    /**
     * Form id of the batch serial dialog, also reused as its close-callback action id so
     * closedCallBack can tell which dialog returned.
     */
    private static final String P_occbo_batchinputserial = "occbo_batchinputserial";
    /**
     * Form id of the supplementary serial dialog, likewise reused as its callback action id.
     */
    private static final String P_ococic_snmainfile_supply = "ococic_snmainfile_supply";
    /**
     * Operation key handled twice: beforeDoOperation saves first, and afterDoOperation reopens the
     * bill in edit mode.
     */
    private static final String OP_onebill = "onebill";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // vipname is registered as a click target so clicking it opens the member list instead of
        // accepting typed text.
        this.addClickListeners("vipname", btn_batchinputserial, btn_supplyinputserial);
        // Field keys whose lookups are narrowed in beforeF7Select; addF7Listener skips any key
        // that has no BasedataEdit control on the view.
        this.addF7Listener(this, "channel", "saleorg", "warehouse", "item", "location", "serial");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs on new bills so saleoption starts from the bill type's parameter record.
        setBillTypeParamValue();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Also runs on every bind, so an existing bill's stored saleoption is replaced by the
        // current bill type parameter whenever a parameter record is found.
        setBillTypeParamValue();
    }

    /**
     * 根据单据类型参数设置销售选项
     */
    private void setBillTypeParamValue() {
        long billTypeId = this.getModel().getDataEntity().getLong("billtype.id");
        DynamicObject btparm = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(
                "occbo_salevolume", "occbo_salevolume_parm", billTypeId);
        // With no parameter record for the bill type, saleoption keeps whatever value it already
        // had.
        if (btparm != null) {
            String btvalue = btparm.getString("saleoption");
            this.getModel().setValue("saleoption", btvalue);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Stays 0 when no channel is chosen; the saleorg, serial, warehouse and item handlers
        // treat 0 as missing and cancel the lookup.
        long channelId = 0;
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        Object oChannel = this.getModel().getValue("channel");
        if (oChannel != null) {
            DynamicObject channel = (DynamicObject) oChannel;
            channelId = DynamicObjectUtils.getPkValue(channel);
        }
        switch (fieldName) {
            case "channel":
                channelBeforeF7Select(beforeF7SelectEvent);
                break;
            case "saleorg":
                saleOrgBeforeF7Select(beforeF7SelectEvent, channelId);
                break;
            case "serial":
                serialBeforeF7Select(beforeF7SelectEvent, channelId);
                break;
            case "warehouse":
                warehouseBeforeF7Select(beforeF7SelectEvent, channelId);
                break;
            case "location":
                locationBeforeF7Select(beforeF7SelectEvent);
                break;
            case "item":
                itemBeforeF7Select(beforeF7SelectEvent, channelId);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        // Guards the index-0 read below; an empty change set carries no row and no new value.
        if (e.getChangeSet() == null || e.getChangeSet().length == 0) {
            return;
        }
        // Only the first changed row is used; the header-field cases ignore it.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (fieldName) {
            // Only totals are recomputed on a quantity edit; the row's own amount is not derived
            // from qty here.
            case "qty":
                calcTotalQtyAmount();
                break;
            case "amount":
                calcTotalQtyAmount();
                break;
            case "serialno_input":
                // A single typed number is wrapped in a list so it follows the same path as a
                // batch of numbers from the dialog.
                String serialNo = CommonUtils.convertObjectToString(e.getChangeSet()[0].getNewValue());
                fillGoodsEntity(Collections.singletonList(serialNo));
                break;
            case "item":
                itemProperty(rowIndex);
                break;
            case "channel":
                channelProperty();
                break;
            case "depart":
                departProperty();
                break;
            default:
                break;
        }
    }

    /* 点击事件 */
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String cKey = c.getKey();
        if (StringUtils.equals(cKey, "vipname")) {
            showVipForm();
        } else if (StringUtils.equals(cKey, btn_batchinputserial)) {
            showBatchInputSerialForm();
        } else if (StringUtils.equals(cKey, btn_supplyinputserial)) {
            showSupplyInputSerialForm();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // After onebill, the show status is switched to EDIT and the form is refreshed, so it
        // reloads the record whose id was set in beforeDoOperation.
        if (StringUtils.equals(operateKey, OP_onebill)) {
            getView().getFormShowParameter().getShowParameter().setStatus(OperationStatus.EDIT);
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equals(operateKey, OP_onebill)) {
            // Saves the current data entity through the operation service before onebill runs, so
            // onebill always works on a persisted bill.
            OperateOption option = OperateOption.create();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "occbo_salevolume",
                    new DynamicObject[]{dataEntity}, option);
            // A failed save cancels onebill and shows the save result to the user.
            if (!operationResult.isSuccess()) {
                args.setCancel(true);
                getView().showOperationResult(operationResult);
            }
            // When no id came back, the entity keeps its current id.
            if (operationResult.getSuccessPkIds() == null || operationResult.getSuccessPkIds().size() == 0) {
                return;
            }
            // The first saved primary key is written into the in-memory entity, so a new bill now
            // carries the id that onebill and the later refresh rely on.
            dataEntity.set("id", operationResult.getSuccessPkIds().get(0));
        }
    }

    /**
     * 弹窗关闭回调处理（会员选择、批量录入序列号、补录序列号）
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // A null return, as when a dialog is closed without confirming, is ignored for all three
        // dialogs.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        if (StringUtils.equals(actionId, "ocdbd_user")) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Only the first selected member is used, even if several rows come back.
            if (selectedRows.size() > 0) {
                this.getModel().setValue("vip", selectedRows.get(0).getPrimaryKeyValue());
            }
        } else if (StringUtils.equals(actionId, P_occbo_batchinputserial)) {
            // The batch dialog hands back a plain String array of serial numbers, which go through
            // the same fill path as a typed number.
            String[] serialNos = (String[]) closedCallBackEvent.getReturnData();
            fillGoodsEntity(Arrays.asList(serialNos));
        } else if (StringUtils.equals(actionId, P_ococic_snmainfile_supply)) {
            HashMap<String, Object> returnData = (HashMap<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                // rowindex is the row index that showSupplyInputSerialForm put into the dialog's
                // custom params. The returned serial, warehouse and location therefore land on the
                // row that was current when the dialog opened.
                int rowIndex = (int) returnData.get("rowindex");
                this.getModel().setValue("serial", returnData.get("serialid"), rowIndex);
                this.getModel().setValue("serialno", returnData.get("serialno"), rowIndex);
                this.getModel().setValue("warehouse", returnData.get("warehouse"), rowIndex);
                this.getModel().setValue("location", returnData.get("location"), rowIndex);
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            // Only deletions from the goods entry change the totals.
            case "entryentity":
                calcTotalQtyAmount();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        super.afterImportData(e);
        // Totals are recomputed once after import so they match the imported rows.
        calcTotalQtyAmount();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        IFormView formView = getView().getParentView();
        // When the bill was opened from a list, that list's show parameter is flagged with
        // isfromb2bbillclose before this form closes.
        if (formView instanceof ListView) {
            ListView lstFormView = (ListView) getView().getParentView();
            lstFormView.getFormShowParameter().setCustomParam("isfromb2bbillclose", true);
        }
    }

    /**
     * 开单门店改变，触发填充
     */
    private void channelProperty() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Rows are cleared before the null check, so a channel change always empties the grid and
        // resets totals, even when the channel is removed.
        clearItemEntity(dataEntity);
        DynamicObject channel = DynamicObjectUtils.getDynamicObject(dataEntity, "channel");
        if (channel == null) {
            return;
        }
        long channelId = DynamicObjectUtils.getPkValue(channel);
        // 渠道供货关系列表
        DynamicObjectCollection supplierColl = CSupplierHelper.getSupplierByChannelId(channelId);
        if (supplierColl == null || supplierColl.size() <= 0) {
            return;
        }
        // Prefers the supply relation marked isdefault and falls back to the first one. Example:
        // relations [A not default, B default] give B's sale org.
        DynamicObject supplierItem = supplierColl.stream()
                .filter(x -> DynamicObjectUtils.getBoolean(x, "isdefault")).findFirst()
                .orElse(null);
        if (supplierItem == null) {
            supplierItem = supplierColl.stream().findFirst().orElse(null);
        }
        if (supplierItem == null) {
            return;
        }
        long saleOrgId = DynamicObjectUtils.getLong(supplierItem, "saleorg");
        getModel().setValue("saleorg", saleOrgId);

        // 获取开单门店的销售组织明细
        DynamicObjectCollection saleOrgColl = DynamicObjectUtils.getDynamicObjectCollection(channel, "slaeorginfo");
        if (saleOrgColl == null || saleOrgColl.size() <= 0) {
            return;
        }

        // Picks the channel's sale-org detail row whose saleorginfonum matches the sale org just
        // chosen. With no match, seller, depart and region keep their previous values.
        DynamicObject saleOrgEntryItem = saleOrgColl.stream()
                .filter(x -> DynamicObjectUtils.getPkValue(x, "saleorginfonum") == saleOrgId).findFirst().orElse(null);
        if (saleOrgEntryItem == null) {
            return;
        }
        // 导购
        getView().getModel().setValue("seller",
                DynamicObjectUtils.getPkValue(saleOrgEntryItem, "saler"));
        // 部门
        long departId = DynamicObjectUtils.getPkValue(saleOrgEntryItem, "department");
        getModel().setValue("depart", departId);
        // 根据dept获取region值
        long regionId = SaleOrderBusinessHelper.getRegionidByDepartment(departId);
        // A region id of 0 means no region was found, so the field is cleared with null instead of
        // being given id 0.
        getModel().setValue("region", regionId == 0 ? null : regionId);
    }

    /**
     * 根据部门获取片区
     */
    private void departProperty() {
        DynamicObject depart = (DynamicObject) getModel().getValue("depart");
        // With no department, region is left unchanged rather than cleared.
        if (depart != null) {
            long departId = DynamicObjectUtils.getPkValue(depart);
            long regionId = SaleOrderBusinessHelper.getRegionidByDepartment(departId);
            getModel().setValue("region", regionId == 0 ? null : regionId);
        }
    }

    /**
     * 选择商品，填充仓库，仓位
     */
    private void itemProperty(int rowIndex) {
        long channelId = 0;
        // 获取开单门店
        Object oChannel = this.getModel().getValue("channel");
        // Without a channel there is no warehouse list to choose from, so the row is left as it
        // is.
        if (ObjectUtils.isEmpty(oChannel)) {
            return;
        }
        DynamicObject channel = (DynamicObject) oChannel;
        channelId = DynamicObjectUtils.getPkValue(channel);
        // 序列号管理方式
        String snmanager = channel.getString("snmanager");
        // A channel whose snmanager is "B" forces the row to non-serial, which sends it down the
        // default-warehouse branch below.
        if (StringUtils.equals(snmanager, "B")) {
            this.getModel().setValue("enableserial", false, rowIndex);
        }
        // The row flag is read after the possible override, so that override decides the branch
        // taken.
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", rowIndex);
        boolean enableSerial = DynamicObjectUtils.getBoolean(entryRowEntity, "enableserial");
        // 非序列号商品自动带出默认仓库和仓位
        if (!enableSerial) {
            DynamicObjectCollection warehouseColl = SaleVolumeHelper.getWarehouseByChannelId(Collections.singleton(channelId));
            // Prefers the channel warehouse marked isdelivery and falls back to the first one
            // returned.
            DynamicObject channelWarehouse = warehouseColl.stream()
                    .filter(x -> DynamicObjectUtils.getBoolean(x, "isdelivery")).findFirst().orElse(null);
            if (channelWarehouse == null) {
                channelWarehouse = warehouseColl.stream().findFirst().orElse(null);
            }
            long warehouseId = DynamicObjectUtils.getLong(channelWarehouse, "id");
            // When no warehouse id is found, neither warehouse nor location is set.
            if (warehouseId == 0) return;
            getModel().setValue("warehouse", warehouseId, rowIndex);
            DynamicObjectCollection locationColl = SaleVolumeHelper
                    .getLocationByWarehouseId(Collections.singleton(warehouseId));
            // Locations are filtered again to the chosen warehouse before the default is picked.
            List<DynamicObject> channelLocationLst = locationColl.stream()
                    .filter(x -> DynamicObjectUtils.getLong(x, "warehouseid") == warehouseId).collect(Collectors.toList());
            boolean enableLocation = DynamicObjectUtils.getBoolean(channelWarehouse, "enablelocation");
            // When the warehouse does not use locations, the row's location is left untouched.
            if (!enableLocation) return;
            // Prefers the location marked isdefault, otherwise the first one of that warehouse.
            DynamicObject channelLocation = channelLocationLst.stream()
                    .filter(x -> DynamicObjectUtils.getBoolean(x, "isdefault")).findFirst().orElse(null);
            if (channelLocation == null) {
                channelLocation = channelLocationLst.stream().findFirst().orElse(null);
            }
            getModel().setValue("location", DynamicObjectUtils.getLong(channelLocation, "id"), rowIndex);
        }
    }

    /**
     * 开单门店F7过滤
     *
     * @param evt 事件
     */
    private void channelBeforeF7Select(BeforeF7SelectEvent evt) {
        // 授权渠道
        List<Long> channelIds = CUserHelper.getAuthorizedChannelIdList();
        // The channel list is limited to the ids returned by getAuthorizedChannelIdList.
        QFilter qFilter = new QFilter("id", "in", channelIds);
        F7Utils.addF7Filter(evt, qFilter);
    }

    /**
     * 商品F7过滤
     *
     * @param evt       事件
     * @param channelId 开单门店
     */
    private void itemBeforeF7Select(BeforeF7SelectEvent evt, long channelId) {
        // Items are filtered by channel, so the lookup cannot open until a channel is set.
        if (channelId == 0L) {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入开单门店。", "SaleVolumeEdit_0", "occ-occbo-formplugin"));
            return;
        }
        List<QFilter> itemFilter = new ArrayList<>();
        // 1.按开单门店过滤商品
        itemFilter.add(ItemBusinessHelper.getDpItemFilter(channelId));
        // 2.过滤组合品
        itemFilter.add(new QFilter("itemtypeid", "!=",
                CommonUtils.stringToLong(GoodsTypeEnum.COMBINEGOODS.getValue())));
        F7Utils.addF7Filter(evt, itemFilter);
    }

    /**
     * 销售组织F7过滤
     *
     * @param evt       事件
     * @param channelId 开单门店
     */
    private void saleOrgBeforeF7Select(BeforeF7SelectEvent evt, long channelId) {
        if (channelId > 0) {
            // 根据门店获取对应的供货关系
            List<Long> saleOrgIds = CSupplierHelper.getSupplierSaleOrgIdByChannelId(channelId);
            // With no supply relation for the channel there is no sale org to offer, so the lookup
            // is cancelled with a notice.
            if (saleOrgIds.size() == 0) {
                evt.setCancel(true);
                getView().showErrorNotification(
                        ResManager.loadKDString("未获取到开单门店关联的供货关系。", "SaleVolumeEdit_1", "occ-occbo-formplugin"));
                return;
            }
            QFilter qFilter = new QFilter("id", "in", saleOrgIds);
            F7Utils.addF7Filter(evt, qFilter);
        } else {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入开单门店。", "SaleVolumeEdit_0", "occ-occbo-formplugin"));
        }
    }

    /**
     * 序列号F7过滤
     *
     * @param evt       事件
     * @param channelId 渠道
     */
    private void serialBeforeF7Select(BeforeF7SelectEvent evt, long channelId) {
        // The event row is the entry row whose serial field is being looked up.
        int rowIndex = evt.getRow();
        if (channelId == 0L) {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入开单门店。", "SaleVolumeEdit_0", "occ-occbo-formplugin"));
            return;
        }
        String saleOption = getModel().getValue("saleoption").toString();
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", rowIndex);
        DynamicObject item = DynamicObjectUtils.getDynamicObject(entryRowEntity, "item");
        // Serials are filtered by item, so the row needs an item first.
        if (item == null) {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入商品。", "SaleVolumeEdit_2", "occ-occbo-formplugin"));
            return;
        }
        long itemId = DynamicObjectUtils.getPkValue(item);
        // Collects serials already used on any row of the same item, including this row, so one
        // serial cannot be picked twice. Example: rows (item 5, serial 11), (item 5, serial 12)
        // and (item 6, serial 13) exclude {11, 12} when picking for item 5.
        Set<Long> serialIds = entryEntity.stream()
                .filter(x -> DynamicObjectUtils.getPkValue(x, "item") == itemId && DynamicObjectUtils.getPkValue(x, "serial") > 0)
                .map(x -> DynamicObjectUtils.getPkValue(x, "serial"))
                .collect(Collectors.toSet());
        QFilter qFilter = new QFilter("channelid", "=", channelId);
        qFilter.and("id", "not in", serialIds);
        qFilter.and("itemid", "=", itemId);
        // When saleoption is "B", serials in either of the two out-stock statuses are offered;
        // otherwise only in-stock serials are.
        if (StringUtils.equals(saleOption, "B")) {
            List<String> snStatusList = Arrays.asList(SnStatusEnum.BILLINGOUTSTOCK.getValue(), SnStatusEnum.CHANNELOUTSTOCK.getValue());
            qFilter.and("snstatus", "in", snStatusList);
        } else {
            qFilter.and("snstatus", "=", SnStatusEnum.INSTOCK.getValue());
        }
        F7Utils.addF7Filter(evt, qFilter);
    }

    /**
     * 仓库F7过滤
     *
     * @param evt       事件
     * @param channelId 渠道
     */
    private void warehouseBeforeF7Select(BeforeF7SelectEvent evt, long channelId) {
        if (channelId > 0) {
            QFilter qFilter = new QFilter("ownerchannelid", "=", channelId);
            F7Utils.addF7Filter(evt, qFilter);
        } else {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入开单门店。", "SaleVolumeEdit_0", "occ-occbo-formplugin"));
        }
    }

    /**
     * 仓位F7过滤
     *
     * @param evt 事件
     */
    private void locationBeforeF7Select(BeforeF7SelectEvent evt) {
        int rowIndex = evt.getRow();
        // The location lookup is bound to the warehouse on the same row, not to a header value.
        Object oWarehouse = this.getModel().getValue("warehouse", rowIndex);
        if (oWarehouse != null) {
            DynamicObject warehouse = (DynamicObject) oWarehouse;
            long warehouseId = DynamicObjectUtils.getPkValue(warehouse);
            QFilter qFilter = new QFilter("warehouseid", "=", warehouseId);
            F7Utils.addF7Filter(evt, qFilter);
        } else {
            evt.setCancel(true);
            getView().showErrorNotification(
                    ResManager.loadKDString("请先录入渠道仓库。", "SaleVolumeEdit_3", "occ-occbo-formplugin"));
        }
    }

    /**
     * 计算数量和金额合计
     */
    private void calcTotalQtyAmount() {
        // Totals are rebuilt from zero over all rows on each call rather than adjusted
        // incrementally. Example: rows (qty 2, amount 20) and (qty -1, amount -10) give totalqty 1
        // and totalamount 10.
        BigDecimal totalqty = BigDecimal.ZERO;
        BigDecimal totalamount = BigDecimal.ZERO;
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
        for (DynamicObject entry : entryColl) {
            BigDecimal qty = DynamicObjectUtils.getBigDecimal(entry, "qty");
            BigDecimal amount = DynamicObjectUtils.getBigDecimal(entry, "amount");
            totalqty = totalqty.add(qty);
            totalamount = totalamount.add(amount);
        }
        getView().getModel().setValue("totalqty", totalqty);
        getView().getModel().setValue("totalamount", totalamount);
    }

    /**
     * 获取序列号数据
     */
    private JSONObject scanNumbers(List<String> serialNos, long channelId, String saleOption) {
        // Returns null when the list is empty or no channel is set; fillGoodsEntity reports null
        // as numbers not found.
        if (serialNos.size() > 0 && channelId > 0) {
            // When saleoption is "B", three out-stock statuses are accepted; otherwise only
            // in-stock serials match.
            if (StringUtils.equals(saleOption, "B")) {
                List<String> snStatusList = Arrays.asList(SnStatusEnum.BILLINGOUTSTOCK.getValue(),
                        SnStatusEnum.CHANNELOUTSTOCK.getValue(), SnStatusEnum.RETURNOUTSTOCK.getValue());
                return CSerialHelper.getSerialDataByNumber(serialNos, channelId, snStatusList);
            } else {
                return CSerialHelper.getSerialDataByNumber(serialNos, channelId, SnStatusEnum.INSTOCK.getValue());
            }
        }
        return null;
    }

    /**
     * 根据商品序列号填充商品
     *
     * @param serialNos 序列号列表
     */
    private void fillGoodsEntity(List<String> serialNos) {
        // An empty list returns at once, without touching the input field.
        if (CollectionUtils.isEmpty(serialNos)) return;
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The numbers are joined with commas only to name them in the not-found messages.
        String serialNo_Input = String.join(",", serialNos);
        long channelId = DynamicObjectUtils.getPkValue(dataEntity, "channel");
        // Serial lookup is per channel, so without one the scan is rejected and the input is
        // cleared.
        if (channelId == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请录入开单门店。", "SaleVolumeEdit_4",
                    "occ-occbo-formplugin"));
            clearSerialNoInput();
            return;
        }
        String saleOption = dataEntity.getString("saleoption");
        JSONObject data = scanNumbers(serialNos, channelId, saleOption);
        // A null result means no lookup was run or nothing matched, and the message wording
        // depends on saleoption.
        if (data == null) {
            if (StringUtils.equals(saleOption, "B")) {
                getView().showErrorNotification(String.format(ResManager
                        .loadKDString("序列号“%s”不存在或非“渠道出库、开单出库、退货出库”状态。", "SaleVolumeEdit_8", "occ-occbo-formplugin"), serialNo_Input));
            } else {
                getView().showErrorNotification(
                        String.format(ResManager.loadKDString("序列号“%s”不存在或非在库状态。", "SaleVolumeEdit_5", "occ-occbo-formplugin"), serialNo_Input));
            }
            clearSerialNoInput();
            return;
        }
        // The matched serial records are read from the "data" array of the result.
        JSONArray dataArray = data.getJSONArray("data");
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("entryentity");
        if (entryColl == null || dataArray == null) {
            return;
        }
        if (dataArray.size() > 0) {
            List<String> msgLst = new ArrayList<>(0);
            // 删除空行
            entryColl.removeIf(x -> DynamicObjectUtils.getPkValue(x, "item") == 0);
            for (Object o : dataArray) {
                JSONObject jItem = (JSONObject) o;
                long itemId = jItem.getLong("itemid");
                String serialNo = jItem.getString("serialno");

                // A number already present on a row with the same item is not added again; every
                // such number is collected and reported in one notice after the loop.
                if (existSerialNo(itemId, serialNo, entryColl)) {
                    msgLst.add(String.format(ResManager.loadKDString("商品明细序列号“%s”已存在。", "SaleVolumeEdit_6",
                            "occ-occbo-formplugin"), serialNo));
                } else {
                    // Rows are added straight to the collection, not through model setValue, which
                    // is why references are loaded and the grid is refreshed after the loop.
                    DynamicObject entry = entryColl.addNew();
                    // 物料
                    long materialId = jItem.getLong("material");
                    DynamicObjectUtils.setDynamicObjectLPkValue(entry, "material", materialId);
                    // 商品
                    DynamicObjectUtils.setDynamicObjectLPkValue(entry, "item", itemId);
                    // 单位
                    long unitId = jItem.getLong("retailunit");
                    DynamicObjectUtils.setDynamicObjectLPkValue(entry, "unit", unitId);
                    // 库存单位
                    long baseUnitId = jItem.getLong("baseunit");
                    DynamicObjectUtils.setDynamicObjectLPkValue(entry, "baseunit", baseUnitId);
                    // 单价
                    BigDecimal retailPrice = jItem.getBigDecimal("retailprice");
                    entry.set("price", retailPrice);
                    // 是否序列号商品
                    boolean enableSerial = jItem.getBoolean("enableserial");
                    entry.set("enableserial", enableSerial);
                    // 序列号商品填充序列号、数量、仓库和仓位
                    if (enableSerial) {
                        // 序列号单位
                        long serialUnitId = jItem.getLong("serialunit");
                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "serialunit", serialUnitId);
                        // 序列号
                        long serialId = jItem.getLong("serialid");
                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "serial", serialId);
                        // 序列号编号
                        entry.set("serialno", serialNo);
                        // 数量
                        BigDecimal qty = BigDecimal.ONE;
                        // With saleoption "B" each serial row gets quantity -1 instead of 1.
                        if (StringUtils.equals(saleOption, "B")) {
                            qty = BigDecimal.valueOf(-1);
                        }
                        entry.set("qty", qty);
                        // 库存数量
                        BigDecimal baseQty = UnitConvertHelper.calculateDestQty(qty, materialId, unitId, baseUnitId);
                        entry.set("baseqty", baseQty);
                        // 仓库
                        long warehouseId = jItem.getLong("channelstockid");
                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "warehouse", warehouseId);
                        // 仓位
                        long locationId = jItem.getLong("channellocationid");
                        DynamicObjectUtils.setDynamicObjectLPkValue(entry, "location", locationId);
                    }
                    // 金额
                    BigDecimal qty = DynamicObjectUtils.getBigDecimal(entry, "qty");
                    entry.set("amount", qty.multiply(retailPrice));
                }
            }
            // 计算数量、金额，并刷新
            BigDecimal totalQty = entryColl.stream().map(m -> m.getBigDecimal("qty")).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal totalAmount = entryColl.stream().map(m -> m.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            getModel().setValue("totalqty", totalQty);
            getModel().setValue("totalamount", totalAmount);
            // Loads the referenced objects for the ids set above, so the grid shows full item,
            // unit, warehouse and location data, not bare ids.
            BusinessDataServiceHelper.loadRefence(entryColl.toArray(), entryColl.getDynamicObjectType());
            getView().updateView("entryentity");
            if (msgLst.size() > 0) {
                getView().showErrorNotification(String.join("\n", msgLst));
            }
        } else {
            if (StringUtils.equals(saleOption, "B")) {
                getView().showErrorNotification(String.format(ResManager
                        .loadKDString("序列号“%s”不存在或非“渠道出库、开单出库、退货出库”状态。", "SaleVolumeEdit_8", "occ-occbo-formplugin"), serialNo_Input));
            } else {
                getView().showErrorNotification(String.format(ResManager
                        .loadKDString("序列号“%s”不存在或非在库状态", "SaleVolumeEdit_7", "occ-occbo-formplugin"), serialNo_Input));
            }
        }
        // Reached after rows were added or an empty result was reported; the input is cleared so
        // the next scan starts blank.
        clearSerialNoInput();
    }

    /**
     * 是否已存在序列号商品
     *
     * @param itemId     商品Id
     * @param serialNo   序列号
     * @param entryColl  明细
     * @return 是否已存在序列号商品
     */
    private boolean existSerialNo(long itemId, String serialNo, DynamicObjectCollection entryColl) {
        // A null or empty grid cannot hold a duplicate.
        if (entryColl == null || entryColl.size() <= 0) {
            return false;
        } else {
            // A duplicate is a row with both the same item and the same serialno text.
            return entryColl.stream().anyMatch(x -> DynamicObjectUtils.getPkValue(x, "item") == itemId
                    && DynamicObjectUtils.getString(x, "serialno").equals(serialNo));
        }
    }

    /**
     * 清空序列号输入
     */
    private void clearSerialNoInput() {
        // The clear runs inside beginInit/endInit so the reset does not come back through
        // propertyChanged as a new serialno_input scan.
        this.getModel().beginInit();
        this.getModel().setValue("serialno_input", null);
        this.getModel().endInit();
        // The field is refreshed explicitly so the cleared input shows on the form.
        this.getView().updateView("serialno_input");
    }

    /**
     * 添加F7选择前监听
     *
     * @param form       beforeF7SelectListener监听器
     * @param fieldNames 控件
     */
    private void addF7Listener(BeforeF7SelectListener form, String... fieldNames) {
        for (String f7Name : fieldNames) {
            BasedataEdit f7 = this.getView().getControl(f7Name);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(form);
            }
        }
    }

    /**
     * 开单门店更改，清除商品行
     *
     * @param dataEntity 表单数据
     */
    private void clearItemEntity(DynamicObject dataEntity) {
        // 清掉分录
        DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity,
                "entryentity");
        // The collection is cleared directly, so totals are recomputed and the grid is redrawn
        // afterwards.
        entryColl.clear();
        calcTotalQtyAmount();
        getView().updateView("entryentity");
    }

    /**
     * 打开会员选择列表
     */
    private void showVipForm() {
        // The member list combines the common status filter with the base-data control filter for
        // the bill's sale org.
        QFilter filter = F7Utils.getCommonStatusFilter();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject saleOrg = DynamicObjectUtils.getDynamicObject(dataEntity, "saleorg");
        QFilter qFilter = BaseDataServiceHelper.getBaseDataProFilter("ocdbd_user", DynamicObjectUtils.getPkValue(saleOrg),
                "id");
        filter.and(qFilter);
        ListShowParameter listParam = FormShowUtils.openChooseList(null, "ocdbd_user"
                , ShowType.Modal, Arrays.asList(filter.toArray()), false, true);
        // The action id ocdbd_user matches the branch in closedCallBack that writes the chosen
        // member into vip.
        listParam.setCloseCallBack(new CloseCallBack(this, "ocdbd_user"));
        this.getView().showForm(listParam);
    }

    /**
     * 打开批量录入序列号弹窗
     */
    private void showBatchInputSerialForm() {
        // The batch dialog is opened modally with no custom params; its array of serial numbers is
        // handled in closedCallBack.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(P_occbo_batchinputserial);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, P_occbo_batchinputserial));
        this.getView().showForm(parameter);
    }

    // 打开补录序列号弹窗，根据rowIndex来填充商品序列号
    private void showSupplyInputSerialForm() {
        // Supplementary entry applies to the grid's current row, whose index is also sent to the
        // dialog.
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject rowEntity = getModel().getEntryRowEntity("entryentity", currentRowIndex);
        if (rowEntity == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择开单明细行数据。", "SaleVolumeEdit_9", "occ-occbo-formplugin"));
            return;
        }
        DynamicObject item = rowEntity.getDynamicObject("item");
        if (item == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("请先选择商品。", "SaleVolumeEdit_10", "occ-occbo-formplugin"));
            return;
        }
        // The check reads enableserial from the item data, not from the row flag that itemProperty
        // may have turned off.
        boolean enableserial = item.getBoolean("enableserial");
        if (!enableserial) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("商品未启用序列号。", "SaleVolumeEdit_11", "occ-occbo-formplugin"));
            return;
        }

        DynamicObject saleorg = (DynamicObject) this.getModel().getValue("saleorg");
        DynamicObject channel = (DynamicObject) this.getModel().getValue("channel");
        long channelId = DynamicObjectUtils.getPkValue(channel);
        // 开单门店出库仓库
        DynamicObjectCollection warehouseColl = SaleVolumeHelper.getWarehouseByChannelId(Collections.singleton(channelId));
        // Warehouse and location are chosen as in itemProperty: the delivery warehouse first, then
        // the default location. Here they are only passed to the dialog as suggestions.
        DynamicObject channelWarehouse = warehouseColl.stream()
                .filter(x -> DynamicObjectUtils.getBoolean(x, "isdelivery")).findFirst().orElse(null);
        if (channelWarehouse == null) {
            channelWarehouse = warehouseColl.stream().findFirst().orElse(null);
        }
        // 开单门店出库仓位
        long channelstockid = DynamicObjectUtils.getLong(channelWarehouse, "id");
        // Stays 0 when no warehouse is found or the warehouse does not use locations.
        long channellocationid = 0L;
        if (channelstockid > 0) {
            boolean enableLocation = DynamicObjectUtils.getBoolean(channelWarehouse, "enablelocation");
            // 若开启仓位管理
            if (enableLocation){
                DynamicObjectCollection locationColl = SaleVolumeHelper
                        .getLocationByWarehouseId(Collections.singleton(channelstockid));
                List<DynamicObject> channelLocationLst = locationColl.stream()
                        .filter(x -> DynamicObjectUtils.getLong(x, "warehouseid") == channelstockid)
                        .collect(Collectors.toList());
                DynamicObject channelLocation = channelLocationLst.stream()
                        .filter(x -> DynamicObjectUtils.getBoolean(x, "isdefault")).findFirst().orElse(null);
                if (channelLocation == null) {
                    channelLocation = channelLocationLst.stream().findFirst().orElse(null);
                }
                channellocationid = DynamicObjectUtils.getPkValue(channelLocation);
            }
        }
        // These params are passed to the dialog, which returns rowindex with the chosen serial so
        // closedCallBack can write to the right row.
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("item", DynamicObjectUtils.getPkValue(item));
        customParams.put("material", rowEntity.get("material.id"));
        customParams.put("channel", channelId);
        customParams.put("warehouse", channelstockid);
        customParams.put("location", channellocationid);
        customParams.put("saleorg", DynamicObjectUtils.getPkValue(saleorg));
        // The snstatus value "3" is passed to the dialog as is.
        customParams.put("snstatus", "3");
        customParams.put("rowindex", currentRowIndex);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParams(customParams);
        parameter.setFormId(P_ococic_snmainfile_supply);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The form id doubles as the callback action id matched in closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, P_ococic_snmainfile_supply));
        this.getView().showForm(parameter);
    }
}
