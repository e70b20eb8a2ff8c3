// Stand-in for the host platform's kd.bos API: the answer to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
