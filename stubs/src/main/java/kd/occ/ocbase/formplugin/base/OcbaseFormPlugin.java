// Replaces the maker's other module (kd.occ.ocbase): the base of its form plug-ins.
package kd.occ.ocbase.formplugin.base;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class OcbaseFormPlugin extends AbstractFormPlugin {

    protected void addF7Listener(BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = getControl(key);
            edit.addBeforeF7SelectListener(listener);
        }
    }

    protected void setMustInput(String key, boolean mustInput) {
        FieldEdit edit = getControl(key);
        edit.setMustInput(mustInput);
    }

    protected Object getValue(String key) {
        return getModel().getValue(key);
    }

    protected void setValue(String key, Object value) {
        getModel().setValue(key, value);
    }
}
