/*
 * Base class for a request that NXToyRequestPostman sends. A subclass fixes the server type, path
 * and result class in its constructor and fills the body map, which the postman serializes to JSON
 * on its worker thread. The credential stays null unless the subclass sets one, and then the
 * postman uses the current session's.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/** A POST of body, as JSON, to the server of serverType at path; the answer is read into resultClass. */
public abstract class NXToyRequest {
    private final ServerType serverType;
    private final String path;
    private final Class<? extends NXToyResult> resultClass;
    /**
     * Subclasses fill it before posting; it is read on the postman's thread, so changing it after
     * postRequest races with the send.
     */
    protected final Map<String, Object> body = new HashMap<>();
    /**
     * Null means that the postman uses the current session's user id and token.
     */
    private NXPAuthRequestCredential credential;

    protected NXToyRequest(ServerType serverType, String path, Class<? extends NXToyResult> resultClass) {
        this.serverType = serverType;
        this.path = path;
        this.resultClass = resultClass;
    }

    protected NXToyRequest(String path, Class<? extends NXToyResult> resultClass) {
        // Requests that do not name a server go to the API server's URL.
        this(ServerType.API, path, resultClass);
    }

    protected void setCredential(NXPAuthRequestCredential credential) {
        this.credential = credential;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public String getPath() {
        return path;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public NXPAuthRequestCredential getCredential() {
        return credential;
    }
}
