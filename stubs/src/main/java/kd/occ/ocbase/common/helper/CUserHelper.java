// Replaces the maker's other module (kd.occ.ocbase): the channels of the logged-in user.
package kd.occ.ocbase.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CUserHelper {

    /** The owners of the channel-user records (ocdbd_channeluser) whose sysuser is the logged-in user. */
    public static List<Long> getAuthorizedChannelIdList() {
        QFilter filter = new QFilter("sysuser", "=", RequestContext.get().getCurrUserId());
        return QueryServiceHelper.query("ocdbd_channeluser", "owner", filter.toArray()).stream()
                .map(row -> row.getLong("owner")).collect(Collectors.toList());
    }
}
