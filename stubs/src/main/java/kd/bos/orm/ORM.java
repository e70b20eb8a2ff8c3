// Stand-in for the host platform's kd.bos API: data access, over the stand-in's in-memory store of records per entity.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    private static long nextId = 100000L;

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return new DataSet(QueryServiceHelper.query(entityName, selectFields, filters), selectFields.split(","));
    }

    /** Host side: empties the store and forgets the entity types. */
    public static void reset() {
        STORE.clear();
        EntityMetadataCache.clear();
    }

    /** Ids compare as Long, whether given as a number or as a numeric text. */
    public static Object normalizeId(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d+")) {
            return Long.parseLong((String) id);
        }
        return id;
    }

    /** A copy of the stored record, or null. */
    public static DynamicObject loadById(String entity, Object id) {
        DynamicObject stored = STORE.getOrDefault(entity, new HashMap<>()).get(normalizeId(id));
        return stored == null ? null : stored.copy();
    }

    /** Copies of the stored records of the entity that pass the filters, in the order they were first saved. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject stored : STORE.getOrDefault(entity, new HashMap<>()).values()) {
            DynamicObject record = stored.copy();
            if (QFilter.testAll(filters, record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** Stores a copy of the record, giving it and its entry rows ids where they have none; returns its id. */
    public static Object save(DynamicObject record) {
        assignIds(record);
        Object id = normalizeId(record.getPkValue());
        STORE.computeIfAbsent(record.getDataEntityType().getName(), e -> new LinkedHashMap<>()).put(id, record.copy());
        return id;
    }

    private static void assignIds(DynamicObject record) {
        Object id = record.getPkValue();
        if (id == null || Long.valueOf(0L).equals(normalizeId(id))) {
            record.set("id", nextId++);
        }
        for (DynamicObjectCollection rows : record.collections()) {
            if (!(rows instanceof MulBasedataDynamicObjectCollection)) {
                rows.forEach(ORM::assignIds);
            }
        }
    }

    public static void delete(String entity, Object id) {
        STORE.getOrDefault(entity, new HashMap<>()).remove(normalizeId(id));
    }
}
