// Stand-in for the host platform's kd.bos API: a result set of query rows, read once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterator<Row>, AutoCloseable {
    private final List<DynamicObject> rows;
    private final String[] fields;
    private int next;

    public DataSet(List<DynamicObject> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
    }

    public DataSet distinct() {
        Map<List<Object>, DynamicObject> distinct = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> values = new ArrayList<>();
            for (String field : fields) {
                values.add(row.get(field));
            }
            distinct.putIfAbsent(values, row);
        }
        return new DataSet(new ArrayList<>(distinct.values()), fields);
    }

    public DataSet copy() {
        return new DataSet(rows, fields);
    }

    public int count(String field, boolean distinct) {
        return distinct ? (int) rows.stream().map(r -> r.get(field)).distinct().count() : rows.size();
    }

    /** The rows are held in memory, so there is nothing to release. */
    @Override
    public void close() {
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }
}
