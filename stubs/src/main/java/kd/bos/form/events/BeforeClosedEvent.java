// Stand-in for the host platform's kd.bos API: a view is about to close; its source is the view.
package kd.bos.form.events;

public class BeforeClosedEvent extends CancelEventArgs {

    public BeforeClosedEvent(Object source) {
        super(source);
    }
}
