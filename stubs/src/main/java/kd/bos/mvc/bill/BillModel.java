// Stand-in for the host platform's kd.bos API: the model of a bill view.
package kd.bos.mvc.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.mvc.form.FormView;

public class BillModel extends AbstractFormDataModel {

    public BillModel(FormView view, DynamicObjectType type) {
        super(view, type);
    }

    /** The rows from one index up to, not including, the other. */
    public DynamicObject[] getEntryEntity(String entryKey, int from, int to) {
        List<DynamicObject> rows = getEntryEntity(entryKey);
        return rows.subList(from, Math.min(to, rows.size())).toArray(new DynamicObject[0]);
    }
}
