// Replaces the maker's other module (kd.occ.ocbase): builds the parameter of a list to choose records from.
package kd.occ.ocbase.common.util;

import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class FormShowUtils {

    public static ListShowParameter openChooseList(String listFormId, String billFormId, ShowType showType, List<QFilter> filters,
            boolean isMultiSelect, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getListFilterParameter().getQFilters().addAll(filters);
        return parameter;
    }
}
