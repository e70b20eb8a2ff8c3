// Stand-in for the host platform's kd.bos API: the open style of a view.
package kd.bos.form;

public class OpenStyle {

    /** The stand-in opens every view the same way. */
    public void setShowType(ShowType showType) {
    }
}
