// Stand-in for the host platform's kd.bos API: opens the list of a form's entity; a lookup list is for picking rows.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setBillFormId(String billFormId) {
        setFormId(billFormId);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
