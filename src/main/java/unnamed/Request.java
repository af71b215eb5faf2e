package unnamed;

import java.util.Map;

/**
 * A request built by RequestFactory: its own headers and whether it is sent securely. A header is
 * resolved by its Name.
 */
public final class Request extends RequestFactory {

    public final Map headers;
    public final boolean secure;

    public Request(Map headers, boolean secure) {
        this.headers = headers;
        this.secure = secure;
    }

    @Override
    public Map getHeaders() {
        return headers;
    }

    @Override
    public Object resolve(Name name) {
        return headers.get(name);
    }
}
