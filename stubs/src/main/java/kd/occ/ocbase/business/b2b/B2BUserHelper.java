// Replaces the maker's other module (kd.occ.ocbase): the portal login's channel and supply relation.
package kd.occ.ocbase.business.b2b;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.helper.CUserHelper;

public class B2BUserHelper {

    /** The first channel the logged-in user works for; 0 for none. */
    public static long getLoginChannelId() {
        List<Long> channelIds = CUserHelper.getAuthorizedChannelIdList();
        return channelIds.isEmpty() ? 0L : channelIds.get(0);
    }

    /** The login channel's default supply relation, enabled or not; 0 for none. */
    public static long getLoginSupplyRelationId() {
        QFilter filter = new QFilter("orderchannel", "=", getLoginChannelId()).and("isdefault", "=", true);
        DynamicObject supplier = QueryServiceHelper.queryOne("ocdbd_supplier", "id", filter.toArray());
        return supplier == null ? 0L : supplier.getLong("id");
    }
}
