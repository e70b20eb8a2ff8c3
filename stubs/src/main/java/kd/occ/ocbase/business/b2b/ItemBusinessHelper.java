// Replaces the maker's other module (kd.occ.ocbase): the items a channel may sell (ocdbd_channel_item: channel, item).
package kd.occ.ocbase.business.b2b;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemBusinessHelper {

    public static QFilter getDpItemFilter(long channelId) {
        List<Long> itemIds = QueryServiceHelper.query("ocdbd_channel_item", "item", new QFilter("channel", "=", channelId).toArray())
                .stream().map(row -> row.getLong("item")).collect(Collectors.toList());
        return new QFilter("id", "in", itemIds);
    }
}
