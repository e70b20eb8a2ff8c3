// Replaces the maker's other module (kd.occ.ocbase): conversions.
package kd.occ.ocbase.common.util;

public class CommonUtils {

    /** The value's text; "" for null. */
    public static String convertObjectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The number the text holds; 0 for an empty text. */
    public static long stringToLong(String value) {
        return StringUtils.isEmpty(value) ? 0L : Long.parseLong(value.trim());
    }
}
