// Stand-in for the host platform's kd.bos API: reads a form's metadata, src/main/resources/metadata/<formId>.json.
package kd.bos.metadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class FormMetadata {
    private static final Map<String, JSONObject> CACHE = new HashMap<>();

    private FormMetadata() {
    }

    /** The form's metadata, or null for a form this project does not hold. */
    public static JSONObject load(String formId) {
        return CACHE.computeIfAbsent(formId, id -> {
            try (InputStream in = FormMetadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The entity a form edits or lists: its "entity", else the form id itself. */
    public static String entityOf(String formId) {
        JSONObject meta = load(formId);
        return meta != null && meta.containsKey("entity") ? meta.getString("entity") : formId;
    }
}
