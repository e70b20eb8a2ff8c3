// Stand-in for the host platform's kd.bos API: rows were picked in a basedata field's F7 list; its source is the field's edit.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private final ListSelectedRowCollection listSelectedRowCollection;
    private final int currentRowIndex;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection listSelectedRowCollection, int currentRowIndex) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
        this.currentRowIndex = currentRowIndex;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }
}
