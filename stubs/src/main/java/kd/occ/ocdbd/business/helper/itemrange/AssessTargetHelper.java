// Replaces the maker's other module (kd.occ.ocdbd): the item range of an assess target (entry itemrangeentry: item).
package kd.occ.ocdbd.business.helper.itemrange;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AssessTargetHelper {

    /** Order lines whose item is in the target's range; every order when the target has no range. */
    public static QFilter getAssessTargetFilter(long targetId) {
        DynamicObject target = BusinessDataServiceHelper.loadSingle(targetId, "ocdbd_assesstarget");
        List<Long> itemIds = target == null ? Collections.emptyList() : target.getDynamicObjectCollection("itemrangeentry").stream()
                .map(row -> row.getLong("item")).collect(Collectors.toList());
        return itemIds.isEmpty() ? new QFilter("id", "not in", Collections.emptyList()) : new QFilter("itementry.itemid", "in", itemIds);
    }
}
