// Stand-in for the host platform's kd.bos API: translated texts; the stand-in gives the text as written.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
