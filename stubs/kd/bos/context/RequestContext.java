// Stand-in for the platform's request context: one per thread with a random trace id; the
// user is a fixed stand-in, as sign-in isn't rebuilt.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUserId() {
        return "1";
    }

    public long getOrgId() {
        return 1L;
    }

    public String getClient() {
        return "web";
    }

    public String getLoginIP() {
        return "127.0.0.1";
    }

}
