// Stand-in for the host platform's kd.bos API: a record (bill, basedata, entry row or query row).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.ORM;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Set on a reference read from the store: its fields load from the store on first read. */
    private String lazyEntity;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getItemType()));
            } else if ("mulbasedata".equals(p.getFieldType())) {
                values.put(p.getName(), new MulBasedataDynamicObjectCollection(((BasedataProp) p).getBaseEntityId()));
            } else {
                values.put(p.getName(), p.initialValue());
            }
        }
    }

    /** A reference to a stored record that holds its id only until another field is read. */
    public static DynamicObject reference(String entity, Object id) {
        DynamicObject ref = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        ref.values.put("id", id);
        ref.lazyEntity = entity;
        return ref;
    }

    private void load() {
        if (lazyEntity != null) {
            DynamicObject stored = ORM.loadById(lazyEntity, values.get("id"));
            lazyEntity = null;
            if (stored != null) {
                values.putAll(stored.values);
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        load();
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    /** By name; a dotted name reads through references and entries; a basedata field x also answers x_id. */
    public Object get(String name) {
        if (!"id".equals(name)) {
            load();
        }
        DynamicProperty property = type.getProperty(name);
        if (property != null && property.getRef() != null && values.get(name) == null) {
            return get(property.getRef());
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = getReference(name.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            if (values.containsKey(base)) {
                return idOf(values.get(base));
            }
        }
        return null;
    }

    /** The value, with an id held by a basedata field read as the record it names. */
    private Object getReference(String name) {
        Object v = get(name);
        DynamicProperty p = type.getProperty(name);
        if (p instanceof BasedataProp && (v instanceof Number || v instanceof String)) {
            return ORM.loadById(((BasedataProp) p).getBaseEntityId(), v);
        }
        return v;
    }

    public static Object idOf(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public void set(String name, Object value) {
        load();
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id")) {
            String base = name.substring(0, name.length() - 3);
            if (type.getProperty(base) instanceof BasedataProp || values.get(base) instanceof DynamicObject) {
                Object current = values.get(base);
                if (!(current instanceof DynamicObject && Objects.equals(ORM.normalizeId(idOf(current)), ORM.normalizeId(value)))) {
                    values.put(base, value);
                }
                return;
            }
        }
        values.put(name, p == null ? value : p.convert(value));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : String.valueOf(idOf(v));
    }

    public long getLong(String name) {
        Object v = idOf(get(name));
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : new BigDecimal(v.toString()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = getReference(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** A deep copy, as the store keeps and hands out records: references become references by id. */
    public DynamicObject copy() {
        if (lazyEntity != null) {
            return reference(lazyEntity, getPkValue());
        }
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            copy.values.put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            DynamicObjectCollection copy = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType())
                    : new DynamicObjectCollection(rows.getDynamicObjectType());
            for (DynamicObject row : rows) {
                copy.add(row.copy());
            }
            return copy;
        }
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            Object id = ORM.normalizeId(ref.getPkValue());
            return id == null || Long.valueOf(0L).equals(id) ? null
                    : reference(ref.lazyEntity != null ? ref.lazyEntity : ref.type.getName(), id);
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** The entry and multi-basedata collections of this record. */
    public Collection<DynamicObjectCollection> collections() {
        Collection<DynamicObjectCollection> result = new ArrayList<>();
        for (Object v : values.values()) {
            if (v instanceof DynamicObjectCollection) {
                result.add((DynamicObjectCollection) v);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
