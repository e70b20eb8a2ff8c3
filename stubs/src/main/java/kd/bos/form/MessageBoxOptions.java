// Stand-in for the host platform's kd.bos API: the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
