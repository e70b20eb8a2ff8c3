// Stand-in for the host platform's kd.bos API: a field of an entity type, read from the form metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String fieldType;
    private Object defaultValue;
    private boolean required;
    private String ref;

    public DynamicProperty(String name, String fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** text, combo, mulcombo, boolean, decimal, integer, long, date, basedata, mulbasedata or entry. */
    public String getFieldType() {
        return fieldType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** A field that shows a property of a basedata field of the same record, such as "user.number", while it holds no value of its own. */
    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /** The value a new record holds: "" for a text, 0 for a number, none for a ref; basedata defaults are loaded by the model. */
    public Object initialValue() {
        if (ref != null || "basedata".equals(fieldType)) {
            return null;
        }
        if (defaultValue != null) {
            return convert(defaultValue);
        }
        switch (fieldType) {
            case "boolean":
                return Boolean.FALSE;
            case "decimal":
            case "integer":
            case "long":
                return convert(0);
            case "text":
                return "";
            default:
                return null;
        }
    }

    /** Converts a value to this field's type, as the platform's model does on set. */
    public Object convert(Object v) {
        if (v == null) {
            return null;
        }
        switch (fieldType) {
            case "text":
            case "combo":
            case "mulcombo":
                return v.toString();
            case "boolean":
                if (v instanceof Boolean) return v;
                return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "decimal":
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case "integer":
                return v instanceof Integer ? v : new BigDecimal(v.toString()).intValue();
            case "long":
                return v instanceof Long ? v : new BigDecimal(v.toString()).longValue();
            case "date":
                return v instanceof Date ? v : new Date(((Number) v).longValue());
            case "basedata":
                return v instanceof Number ? (Object) ((Number) v).longValue() : v;
            default:
                return v;
        }
    }
}
