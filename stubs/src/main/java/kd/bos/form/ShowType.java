// Stand-in for the host platform's kd.bos API: how a view is shown.
package kd.bos.form;

public enum ShowType {
    Modal, NewTabPage, MainNewTabPage, Floating
}
