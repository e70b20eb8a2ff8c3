// Stand-in for the host platform's kd.bos API: the edit of a multi-basedata field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {

    public MulBasedataEdit(String key) {
        super(key);
    }
}
