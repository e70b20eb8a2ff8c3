// Stand-in for the host platform's kd.bos API: a rich-text editor; the user types its text.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public RichTextEditor(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
