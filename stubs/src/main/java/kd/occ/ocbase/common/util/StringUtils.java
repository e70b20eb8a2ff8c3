// Replaces the maker's other module (kd.occ.ocbase): text helpers.
package kd.occ.ocbase.common.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotNull(String s) {
        return s != null;
    }
}
