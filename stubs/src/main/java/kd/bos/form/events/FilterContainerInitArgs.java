// Stand-in for the host platform's kd.bos API: a list's filter panel is being set up.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> filterColumns;

    public FilterContainerInitArgs(List<FilterColumn> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.stream().filter(c -> c.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
