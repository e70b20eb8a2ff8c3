// Stand-in for the host platform's kd.bos API: a list hyperlink click; cancelling it stops the default bill open.
package kd.bos.form.events;

public class HyperLinkClickArgs extends CancelEventArgs {
    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        super(hyperLinkClickEvent.getSource());
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }
}
