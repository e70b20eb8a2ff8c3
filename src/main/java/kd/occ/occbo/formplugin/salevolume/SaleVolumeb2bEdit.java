/*
 * Drives the B2B edit form of a sales volume bill. A billtypeb2b field mirrors the bill type: it
 * is copied from billtype on new data and when still empty after binding, and any change to it is
 * written back to billtype. A new bill without a channel gets the login channel. Defaults are then
 * read from that channel record and from the login supply relation.
 */
package kd.occ.occbo.formplugin.salevolume;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.business.helper.saleorder.SaleOrderBusinessHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * @name SaleVolumeb2bEdit
 * @des 销量单b2b编辑界面
 */
public class SaleVolumeb2bEdit extends AbstractBillPlugIn {

    private static final String KEY_billtypeb2b = "billtypeb2b";
    /**
     * Bill type id placed in billtypeb2b when the bound bill has no bill type.
     */
    private static final Long billTypeId = 1641335202796282880L;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue(KEY_billtypeb2b, getModel().getValue("billtype"));

        Object oChannel = this.getView().getModel().getValue("channel");
        // When a channel is already set, none of the defaults from setDefaultValue are filled.
        if (oChannel == null) {
            //登陆的渠道
            getModel().setValue("channel", B2BUserHelper.getLoginChannelId());
            //设置其他默认值
            setDefaultValue();
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object billTypeB2b = getModel().getValue(KEY_billtypeb2b);
        if (billTypeB2b == null) {
            DynamicObject billType = (DynamicObject) getModel().getValue("billtype");
            if (billType == null) {
                // This is set outside init, so propertyChanged also copies the id into billtype.
                getModel().setValue(KEY_billtypeb2b, billTypeId);
            } else {
                // Inside beginInit/endInit the change raises no property-changed event, so
                // billtype is not rewritten. updateView is then needed to show the new value.
                getModel().beginInit();
                getModel().setValue(KEY_billtypeb2b, DynamicObjectUtils.getPkValue(billType));
                getModel().endInit();
                this.getView().updateView(KEY_billtypeb2b);
            }
            // Marks the model unchanged so filling billtypeb2b is not taken as a user edit.
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldName = e.getProperty().getName();
        if (StringUtils.equals(fieldName, KEY_billtypeb2b)) {
            this.getView().getModel().setValue("billtype", getModel().getValue(KEY_billtypeb2b));
        }

    }

    private void setDefaultValue() {
        // Reads back the channel just set in afterCreateNewData. If it cannot be loaded, nothing
        // is defaulted.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject channel = DynamicObjectUtils.getDynamicObject(dataEntity, "channel");
        if (channel == null) {
            return;
        }
        //库存组织
        getModel().setValue("stockorg", DynamicObjectUtils.getPkValue(channel, "saleorg"));
        //上级渠道
        getModel().setValue("parentchannel", DynamicObjectUtils.getPkValue(channel, "parent"));
        //一级渠道
        getModel().setValue("up1channel", DynamicObjectUtils.getPkValue(channel, "up1channel"));
        //二级渠道
        getModel().setValue("up2channel", DynamicObjectUtils.getPkValue(channel, "up2channel"));

        //币别
        getModel().setValue("currency", DynamicObjectUtils.getPkValue(channel, "currency"));
        long supplyRelationId = B2BUserHelper.getLoginSupplyRelationId();
        // Without a login supply relation (id 0 or less), saleorg, seller, depart and region stay
        // empty.
        if (supplyRelationId > 0) {
            //销售组织
            QFilter qFilter = new QFilter("id", "=", supplyRelationId);
            qFilter.and("enable", "=", EnableStatusEnum.ENABLE.getValue());
            String selectFields = String.join(",", "id", "saleorg");
            // Only an enabled supplier record with that id is used. If none is found, the method
            // stops after currency.
            DynamicObject supplierItem = QueryServiceHelper.queryOne("ocdbd_supplier", selectFields, qFilter.toArray());
            if (supplierItem == null) {
                return;
            }
            long saleOrgId = DynamicObjectUtils.getLong(supplierItem, "saleorg");
            getModel().setValue("saleorg", saleOrgId);

            //渠道中自动填充的销售人员
            DynamicObjectCollection saleOrgColl = DynamicObjectUtils.getDynamicObjectCollection(channel, "slaeorginfo");
            if (saleOrgColl == null || saleOrgColl.size() <= 0) {
                return;
            }
            // Picks the first sales-org row of the channel whose saleorginfonum equals the
            // supplier's sales org. With no rows or no match, seller, depart and region stay
            // unset.
            DynamicObject saleOrgEntryItem = saleOrgColl.stream().filter(x -> DynamicObjectUtils.getPkValue(x, "saleorginfonum") == saleOrgId).findFirst().orElse(null);
            if (saleOrgEntryItem == null) {
                return;
            }
            this.getView().getModel().setValue("seller", DynamicObjectUtils.getPkValue(saleOrgEntryItem, "saler"));
            long departId = DynamicObjectUtils.getPkValue(saleOrgEntryItem, "department");
            getModel().setValue("depart", departId);
            //设置区域
            long regionId = SaleOrderBusinessHelper.getRegionidByDepartment(departId);
            // A region id of 0 means none was found for the department, so the field is cleared.
            getModel().setValue("region", regionId == 0 ? null : regionId);
        }
    }

}
