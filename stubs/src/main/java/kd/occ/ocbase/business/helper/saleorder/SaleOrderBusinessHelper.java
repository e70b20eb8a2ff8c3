// Replaces the maker's other module (kd.occ.ocbase): the region of a department (bos_adminorg: region).
package kd.occ.ocbase.business.helper.saleorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaleOrderBusinessHelper {

    /** The department's region id; 0 when it has none. */
    public static long getRegionidByDepartment(long departId) {
        DynamicObject department = BusinessDataServiceHelper.loadSingle(departId, "bos_adminorg");
        return department == null ? 0L : department.getLong("region");
    }
}
