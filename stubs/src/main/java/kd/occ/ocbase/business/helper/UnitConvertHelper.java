// Replaces the maker's other module (kd.occ.ocbase): unit conversion by a material's rates (bd_unitconvert: material, fromunit, tounit, rate).
package kd.occ.ocbase.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UnitConvertHelper {

    /** The qty in the destination unit: times the rate from the source unit, or divided by the reverse rate; the same unit keeps it. */
    public static BigDecimal calculateDestQty(BigDecimal qty, long materialId, long srcUnitId, long destUnitId) {
        if (srcUnitId == destUnitId) {
            return qty;
        }
        DynamicObject rate = rate(materialId, srcUnitId, destUnitId);
        if (rate != null) {
            return qty.multiply(rate.getBigDecimal("rate"));
        }
        rate = rate(materialId, destUnitId, srcUnitId);
        return rate == null ? qty : qty.divide(rate.getBigDecimal("rate"), 10, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    private static DynamicObject rate(long materialId, long fromUnitId, long toUnitId) {
        QFilter filter = new QFilter("material", "=", materialId).and("fromunit", "=", fromUnitId).and("tounit", "=", toUnitId);
        return QueryServiceHelper.queryOne("bd_unitconvert", "rate", filter.toArray());
    }
}
