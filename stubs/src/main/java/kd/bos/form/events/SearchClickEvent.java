// Stand-in for the host platform's kd.bos API: a search in a list's filter panel.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class SearchClickEvent {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public SearchClickEvent(Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.filterValues = filterValues;
    }

    /** Under "customfilter", one map per column: "FieldName" and "Value". */
    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }
}
