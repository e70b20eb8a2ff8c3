// Replaces the maker's other module (kd.occ.ocbase): fills a filter panel column's combo with the records that pass a filter.
package kd.occ.ocbase.formplugin.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FilterContainerInitTemplate {

    /** The column of the field (fieldKey, or one of its dotted columns) offers the entity's records by id and name. */
    public static void initContainerFilterComboItem(AbstractListPlugin plugin, FilterContainerInitArgs args, String fieldKey,
            String entity, QFilter filter) {
        for (FilterColumn column : args.getFilterColumns()) {
            if (column.getFieldName().equals(fieldKey) || column.getFieldName().startsWith(fieldKey + ".")) {
                List<ComboItem> items = new ArrayList<>();
                for (DynamicObject record : QueryServiceHelper.query(entity, "id,name", filter.toArray())) {
                    ComboItem item = new ComboItem();
                    item.setId(record.getString("id"));
                    item.setValue(record.getString("id"));
                    item.setCaption(new LocaleString(record.getString("name")));
                    items.add(item);
                }
                column.setComboItems(items);
            }
        }
    }
}
