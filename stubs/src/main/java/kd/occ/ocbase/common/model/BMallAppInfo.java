// Replaces the maker's other module (kd.occ.ocbase): facts about the portal request.
package kd.occ.ocbase.common.model;

import kd.bos.context.RequestContext;

public class BMallAppInfo {

    /** Whether the request came through the custom portal (client "occportal"). */
    public static boolean isFromCustomOccPortal() {
        return "occportal".equals(RequestContext.get().getClient());
    }
}
