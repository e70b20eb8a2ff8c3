// Replaces the maker's other module (kd.occ.ocbase): turns a saved condition into a QFilter.
package kd.occ.ocbase.common.util;

import kd.bos.orm.query.QFilter;

public class FilterConditionUtil {

    /** The condition is saved plain, "field op value" parts joined by " and "; null when it is blank. */
    public static QFilter translateInfoSqlFilter(String entity, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return null;
        }
        QFilter filter = null;
        for (String part : condition.trim().split("\\s+and\\s+")) {
            String[] words = part.trim().split("\\s+", 3);
            QFilter next = new QFilter(words[0], words[1], words[2]);
            filter = filter == null ? next : filter.and(next);
        }
        return filter;
    }
}
