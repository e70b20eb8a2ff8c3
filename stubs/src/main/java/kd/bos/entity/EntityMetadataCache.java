// Stand-in for the host platform's kd.bos API: the entity types, built from the "fields" of the entity's metadata file.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.FormMetadata;

public final class EntityMetadataCache {
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private EntityMetadataCache() {
    }

    /** The entity's type; an entity without metadata gets a type that takes any property. */
    public static DynamicObjectType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            JSONObject meta = FormMetadata.load(name);
            return parse(name, meta == null ? null : meta.getJSONObject("fields"));
        });
    }

    /** Forgets the types, whose base entities forms may have switched. */
    public static void clear() {
        TYPES.clear();
    }

    private static DynamicObjectType parse(String name, JSONObject fields) {
        DynamicObjectType type = new DynamicObjectType(name);
        if (fields == null) {
            return type;
        }
        for (String key : fields.keySet()) {
            Object spec = fields.get(key);
            JSONObject field = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String fieldType = spec instanceof String ? (String) spec : field.getString("type");
            DynamicProperty property;
            if ("entry".equals(fieldType)) {
                property = new EntryProp(key, parse(key, field.getJSONObject("fields")));
            } else if (fieldType.endsWith("basedata")) {
                property = new BasedataProp(key, fieldType, field.getString("entity"));
            } else {
                property = new DynamicProperty(key, fieldType);
            }
            property.setDefaultValue(field.get("default"));
            property.setRequired(field.getBooleanValue("required"));
            property.setRef(field.getString("ref"));
            type.addProperty(property);
        }
        return type;
    }
}
