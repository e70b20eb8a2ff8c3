// Stand-in for the host platform's kd.bos API: an operation is about to run; its source is the FormOperate.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends CancelEventArgs {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
