// Stand-in for the host platform's kd.bos API: the edit of a decimal field, with its caption.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class DecimalEdit extends FieldEdit {
    private LocaleString caption;

    public DecimalEdit(String key) {
        super(key);
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
