// Stand-in for the host platform's kd.bos API: queries that give flat rows of the selected fields.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    /**
     * A row per record, or per combination of rows of the entries that the fields name; a basedata field named
     * alone gives its id, and an empty text the database's "".
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<DynamicObject> records = ORM.find(entityName, filters);
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            // Records whose sort values tie keep the order they were first saved, because
            // List.sort is stable; a database's ORDER BY leaves the order of tied rows
            // unspecified.
            records.sort(orderBy(orderBys));
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        String[] fields = selectFields.trim().split("\\s*,\\s*");
        for (DynamicObject record : records) {
            Set<String> entries = new LinkedHashSet<>();
            for (String field : fields) {
                String head = field.split("\\.")[0];
                Object value = record.get(head);
                if (value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection)) {
                    entries.add(head);
                }
            }
            List<Map<String, DynamicObject>> combinations = new ArrayList<>();
            combinations.add(new HashMap<>());
            for (String entry : entries) {
                List<Map<String, DynamicObject>> joined = new ArrayList<>();
                DynamicObjectCollection rows = record.getDynamicObjectCollection(entry);
                for (Map<String, DynamicObject> combination : combinations) {
                    for (int r = 0; r < Math.max(1, rows.size()); r++) {
                        Map<String, DynamicObject> next = new HashMap<>(combination);
                        next.put(entry, rows.isEmpty() ? null : rows.get(r));
                        joined.add(next);
                    }
                }
                combinations = joined;
            }
            for (Map<String, DynamicObject> combination : combinations) {
                DynamicObject row = rowType.createInstance();
                for (String field : fields) {
                    row.set(field, flatValue(record, combination, field, type));
                }
                result.add(row);
            }
        }
        return result;
    }

    private static Object flatValue(DynamicObject record, Map<String, DynamicObject> combination, String field, DynamicObjectType type) {
        int dot = field.indexOf('.');
        String head = dot > 0 ? field.substring(0, dot) : field;
        Object value;
        DynamicProperty property = type.getProperty(head);
        if (combination.containsKey(head)) {
            DynamicObject row = combination.get(head);
            String rest = dot > 0 ? field.substring(dot + 1) : "id";
            value = row == null ? null : row.get(rest);
            property = property instanceof EntryProp ? ((EntryProp) property).getItemType().getProperty(rest) : null;
        } else {
            value = record.get(field);
            property = dot > 0 ? null : property;
        }
        if (value == null && property != null && ("text".equals(property.getFieldType()) || "combo".equals(property.getFieldType()))) {
            return "";
        }
        return DynamicObject.idOf(value);
    }

    private static Comparator<DynamicObject> orderBy(String orderBys) {
        Comparator<DynamicObject> order = null;
        for (String orderBy : orderBys.split(",")) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> {
                int c = QFilter.compare(a.get(parts[0]), b.get(parts[0]));
                return c == Integer.MIN_VALUE ? 0 : c;
            };
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return order;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
