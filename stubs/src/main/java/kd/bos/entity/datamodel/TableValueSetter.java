// Stand-in for the host platform's kd.bos API: the values of a batch of new entry rows, field by field.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, Object[]> fields = new LinkedHashMap<>();

    public void addField(String fieldName, Object... values) {
        fields.put(fieldName, values);
    }

    public Map<String, Object[]> getFields() {
        return fields;
    }

    public int getCount() {
        return fields.values().stream().mapToInt(v -> v.length).max().orElse(0);
    }
}
