// Replaces the maker's other module (kd.occ.ocbase): null-safe reads of records.
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtils {

    /** The record's id; 0 for no record. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    /** The id that the field holds, as a record or as an id; 0 for none. */
    public static long getPkValue(DynamicObject obj, String key) {
        return obj == null ? 0L : obj.getLong(key);
    }

    public static DynamicObject getDynamicObject(DynamicObject obj, String key) {
        return obj == null ? null : obj.getDynamicObject(key);
    }

    public static long getLong(DynamicObject obj, String key) {
        return obj == null ? 0L : obj.getLong(key);
    }

    public static boolean getBoolean(DynamicObject obj, String key) {
        return obj != null && obj.getBoolean(key);
    }

    /** The text; "" for none. */
    public static String getString(DynamicObject obj, String key) {
        String value = obj == null ? null : obj.getString(key);
        return value == null ? "" : value;
    }

    /** The number; 0 for none. */
    public static BigDecimal getBigDecimal(DynamicObject obj, String key) {
        BigDecimal value = obj == null ? null : obj.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj, String key) {
        return obj == null ? null : obj.getDynamicObjectCollection(key);
    }

    /** Sets a basedata field by id only; BusinessDataServiceHelper.loadRefence later fills in the record. */
    public static void setDynamicObjectLPkValue(DynamicObject obj, String key, long id) {
        obj.set(key + "_id", id);
    }
}
