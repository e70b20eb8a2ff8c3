// Stand-in for the host platform's kd.bos API: the current request, with the logged-in user, set from the host side.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private String client = "";

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    /** The client the request came through, such as "occportal" for the custom portal. */
    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
