// Stand-in for the host platform's kd.bos API: the edit of a field.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
