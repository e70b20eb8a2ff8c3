// Replaces the maker's other module (kd.occ.ocbase): filters for F7 lists.
package kd.occ.ocbase.common.util;

import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.enums.EnableStatusEnum;

public class F7Utils {

    public static void addF7Filter(BeforeF7SelectEvent evt, QFilter filter) {
        evt.getFormShowParameter().getListFilterParameter().getQFilters().add(filter);
    }

    public static void addF7Filter(BeforeF7SelectEvent evt, List<QFilter> filters) {
        evt.getFormShowParameter().getListFilterParameter().getQFilters().addAll(filters);
    }

    public static void addCustomF7Filter(BeforeF7SelectEvent evt, QFilter filter) {
        evt.addCustomQFilter(filter);
    }

    /** Audited and enabled records. */
    public static QFilter getCommonStatusFilter() {
        return new QFilter("status", "=", "C").and("enable", "=", EnableStatusEnum.ENABLE.getValue());
    }
}
