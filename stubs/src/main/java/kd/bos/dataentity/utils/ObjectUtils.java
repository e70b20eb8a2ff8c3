// Stand-in for the host platform's kd.bos API: object helpers.
package kd.bos.dataentity.utils;

import java.util.Collection;

public class ObjectUtils {

    public static boolean isEmpty(Object o) {
        return o == null || o instanceof String && ((String) o).isEmpty() || o instanceof Collection && ((Collection<?>) o).isEmpty();
    }
}
