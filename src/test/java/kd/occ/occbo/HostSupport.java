package kd.occ.occbo;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The host's part in the tests: records in the stand-in's store, the login, and opening forms and lists. */
public final class HostSupport {

    private HostSupport() {
    }

    /** A stored record of the entity with these field values (name, value, name, value...). */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        set(record, fieldValues);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    /** Adds an entry row with these field values to the stored record, and stores it again. */
    public static DynamicObject row(DynamicObject record, String entry, Object... fieldValues) {
        DynamicObject row = record.getDynamicObjectCollection(entry).addNew();
        set(row, fieldValues);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return row;
    }

    private static void set(DynamicObject record, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }

    public static void login(DynamicObject user) {
        RequestContext.get().setCurrUserId((Long) user.getPkValue());
    }

    /** A new bill or form. */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.show(parameter);
    }

    /** A stored bill, in that status. */
    public static FormView open(String formId, Object pk, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return FormView.show(parameter);
    }

    /** The list of the form's entity, with the list plug-ins the form names. */
    public static ListView openList(String formId) {
        return (ListView) FormView.show(ShowFormHelper.createShowListForm(formId, false, 0, true));
    }
}
