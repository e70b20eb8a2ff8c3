// Replaces the maker's other module (kd.occ.ocbase): limits a filter panel field's F7 list by a filter.
package kd.occ.ocbase.formplugin.template;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;

public class FilterContainerBeforeF7SelectTemplate {

    public static void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e, String fieldKey, QFilter filter) {
        e.addCustomQFilter(filter);
    }
}
