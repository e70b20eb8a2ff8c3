// Stand-in for the host platform's kd.bos API: a list of an entity's records that pass its filters; an F7 list picks rows for a field.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SearchClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<FilterColumn> filterColumns = new ArrayList<>();
    /** The filter panel's values of the last search, by column; null until the user searches. */
    private Map<String, List<Object>> searchValues;

    public ListView(ListShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    /** Creates the list's plug-ins, then queries its rows. */
    @Override
    protected void start() {
        createPlugins("listPlugins");
        fire(p -> p.registerListener(new EventObject(this)));
        fire(AbstractFormPlugin::initialize);
        refresh();
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** Sets up the filter panel, runs setFilter and queries the rows again. */
    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        if (meta != null && meta.containsKey("filterColumns")) {
            filterColumns = new ArrayList<>();
            for (String column : meta.getJSONArray("filterColumns").toJavaList(String.class)) {
                filterColumns.add(new FilterColumn(column));
            }
            FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
            fireList(p -> p.filterContainerInit(args));
            for (FilterColumn column : filterColumns) {
                List<Object> values = searchValues != null ? searchValues.get(column.getFieldName())
                        : column.getDefaultValue() == null ? null : Collections.singletonList(column.getDefaultValue());
                if (values != null && !values.isEmpty()) {
                    String field = column.getComboItems().isEmpty() ? column.getFieldName() : column.getFieldName().split("\\.")[0];
                    filters.add(new QFilter(field, "in", values));
                }
            }
        }
        SetFilterEvent e = new SetFilterEvent(filters);
        fireList(p -> p.setFilter(e));
        List<QFilter> all = new ArrayList<>(e.getQFilters());
        all.addAll(e.getCustomQFilters());
        rows = ORM.find(FormMetadata.entityOf(showParameter.getFormId()), all.toArray(new QFilter[0]));
    }

    /** Host side: the rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Host side: the filter panel's columns. */
    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Host side: the user selects these rows; the first has the focus. */
    public void select(Object... pks) {
        selectedRows = rowsOf(pks);
    }

    /** Host side: the user picks these rows and confirms: they go back to the field or the opener, and the list closes. */
    public void pick(Object... pks) {
        select(pks);
        returnDataToParent(selectedRows);
        close();
    }

    /** Host side: the user clicks a hyperlink field of a row; unless a plug-in cancels, the bill opens. */
    public void hyperLinkClick(String fieldName, Object pk) {
        select(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName, 0));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openRow(pk);
        }
    }

    /** Host side: the user opens a row's bill; closing it refreshes the list. */
    public FormView openRow(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(showParameter.getFormId());
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.EDIT);
        showForm(parameter);
        return lastChild();
    }

    @Override
    protected void childClosed(FormView child) {
        super.childClosed(child);
        if (child.getFormShowParameter() instanceof BillShowParameter) {
            refresh();
        }
    }

    /** Host side: the user searches with these filter panel values, by column. */
    public void search(Map<String, List<Object>> values) {
        List<Map<String, List<Object>>> customFilter = new ArrayList<>();
        values.forEach((field, value) -> {
            Map<String, List<Object>> item = new HashMap<>();
            item.put("FieldName", Collections.singletonList(field));
            item.put("Value", value);
            customFilter.add(item);
        });
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(new SearchClickEvent(filterValues));
        fireList(p -> p.filterContainerSearchClick(args));
        searchValues = values;
        refresh();
    }

    /** Host side: the user opens the F7 list of a filter panel column; null when a plug-in cancels it. */
    public ListView openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        fireList(p -> p.filterContainerBeforeF7Select(e));
        if (e.isCancel()) {
            return null;
        }
        BasedataProp property = (BasedataProp) model.getProperty(fieldName.split("\\.")[0]);
        ListShowParameter parameter = ShowFormHelper.createShowListForm(property.getBaseEntityId(), true, 2, true);
        parameter.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        showForm(parameter);
        return (ListView) lastChild();
    }
}
