// Replaces the maker's other module (kd.occ.ocbase): a channel's supply relations (ocdbd_supplier).
package kd.occ.ocbase.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.EnableStatusEnum;

public class CSupplierHelper {

    /** The channel's enabled supply relations: id, isdefault, saleorg. */
    public static DynamicObjectCollection getSupplierByChannelId(long channelId) {
        QFilter filter = new QFilter("orderchannel", "=", channelId).and("enable", "=", EnableStatusEnum.ENABLE.getValue());
        return QueryServiceHelper.query("ocdbd_supplier", "id,isdefault,saleorg", filter.toArray());
    }

    public static List<Long> getSupplierSaleOrgIdByChannelId(long channelId) {
        return getSupplierByChannelId(channelId).stream().map(row -> row.getLong("saleorg")).collect(Collectors.toList());
    }
}
