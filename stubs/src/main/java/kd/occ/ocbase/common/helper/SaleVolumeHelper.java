// Replaces the maker's other module (kd.occ.ocbase): channel warehouses (ococic_warehouse) and their locations (ococic_location).
package kd.occ.ocbase.common.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaleVolumeHelper {

    public static DynamicObjectCollection getWarehouseByChannelId(Collection<Long> channelIds) {
        return QueryServiceHelper.query("ococic_warehouse", "id,isdelivery,enablelocation",
                new QFilter("ownerchannelid", "in", channelIds).toArray());
    }

    public static DynamicObjectCollection getLocationByWarehouseId(Collection<Long> warehouseIds) {
        return QueryServiceHelper.query("ococic_location", "id,warehouseid,isdefault",
                new QFilter("warehouseid", "in", warehouseIds).toArray());
    }
}
