// Replaces the maker's other module (kd.occ.ocbase): the logged-in user.
package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserUtil {

    /** The logged-in user's record (bos_user). */
    public static DynamicObject getUserInfo() {
        return BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
    }
}
