// Stand-in for the host platform's kd.bos API: a query condition, evaluated here on the store's records.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Conditions joined to this one, in order: {"and" or "or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record passes; on entry fields a record passes when one of its rows does. */
    public boolean test(DynamicObject record) {
        boolean result = testLeaf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject record) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    private boolean testLeaf(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        collect(record, property.split("\\."), 0, found);
        return found.stream().anyMatch(this::matches);
    }

    private static void collect(Object current, String[] parts, int i, List<Object> out) {
        if (current instanceof Collection) {
            for (Object row : (Collection<?>) current) {
                collect(row, parts, i, out);
            }
        } else if (i == parts.length) {
            out.add(current);
        } else if (!(current instanceof DynamicObject)) {
            out.add(i == parts.length - 1 && "id".equals(parts[i]) ? current : null);
        } else {
            DynamicObject obj = (DynamicObject) current;
            String rest = String.join(".", Arrays.copyOfRange(parts, i, parts.length));
            if (obj.containsProperty(rest)) {
                collect(obj.get(rest), parts, parts.length, out);
                return;
            }
            Object next = obj.get(parts[i]);
            if (i < parts.length - 1 && !(next instanceof DynamicObject) && !(next instanceof Collection)
                    && obj.getDynamicObject(parts[i]) != null) {
                next = obj.getDynamicObject(parts[i]);
            }
            collect(next, parts, i + 1, out);
        }
    }

    private boolean matches(Object found) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        switch (cp) {
            case QCP.in:
                return values.stream().anyMatch(v -> compare(found, v) == 0);
            case QCP.not_in:
                return values.stream().noneMatch(v -> compare(found, v) == 0);
            // A null or missing value passes != and not in in this stub, because compare gives
            // MIN_VALUE and that is not 0; in SQL, which the platform's filters become, a
            // comparison with null is never true, so such a record would not pass.
            case QCP.not_equals:
            case "<>":
                return compare(found, value) != 0;
            case QCP.equals:
                return compare(found, value) == 0;
            default:
                int c = compare(found, value);
                if (c == Integer.MIN_VALUE) {
                    return false;
                }
                return QCP.large_than.equals(cp) ? c > 0 : QCP.large_equals.equals(cp) ? c >= 0
                        : QCP.less_than.equals(cp) ? c < 0 : c <= 0;
        }
    }

    /** Compares as the database would: a record by its id, '1' like "1", numbers by value; MIN_VALUE when either is null. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return Integer.MIN_VALUE;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static Object normalize(Object v) {
        v = DynamicObject.idOf(v);
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(v.toString());
        }
        return v instanceof Character ? v.toString() : v;
    }

    @Override
    public String toString() {
        String shown = value instanceof Collection ? "(" + ((Collection<?>) value).stream().map(String::valueOf)
                .collect(Collectors.joining(",")) + ")" : String.valueOf(value);
        StringBuilder text = new StringBuilder(property + " " + cp + " " + shown);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
