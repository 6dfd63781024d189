/*
 * Stand-in for the platform server (not part of the SDK): a small HTTP server on 127.0.0.1, at the
 * port of the API URL in the SDK's settings, started in-process by tests and the example. It keeps
 * its state in memory, set up through its own Java calls, and computes each answer from the request
 * and that state. One handler per request path; each area adds its handlers in register().
 */
package com.callalin.stubs.server;

import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {

    /** One request as a handler sees it: its JSON body and the sender's credential. */
    public static final class Request {
        public final JSONObject body;
        public final String userId;
        public final String npToken;

        Request(JSONObject body, String userId, String npToken) {
            this.body = body;
            this.userId = userId;
            this.npToken = npToken;
        }
    }

    public interface Handler {
        /** The answer's JSON; an answer without errorCode gets errorCode 0. */
        JSONObject handle(Request request) throws Exception;
    }

    private static PlatformServer instance;
    private static JSONObject servers;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer server;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        // Each area's handlers:
        TrustedDeviceStub.register(this);
        EventKeysStub.register(this);
        AccountStub.register(this);
        BillingStub.register(this);
        AnalyticsStub.register(this);
        ArenaStub.register(this);
        server.start();
    }

    /**
     * Starts the server once, at the port of the API URL in the settings file of context's assets;
     * a host may call it before the SDK's start, whose first requests go out at once.
     */
    public static synchronized PlatformServer start(Context context) throws IOException {
        if (instance == null) {
            try (InputStream in = context.getAssets().open(NXPApplicationConfigManager.CONFIG_FILE)) {
                servers = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("servers");
                instance = new PlatformServer(URI.create(servers.getString("API")).getPort());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return instance;
    }

    /** Starts the server once, after the SDK's start. */
    public static PlatformServer start() throws IOException {
        return start(NXPApplicationManager.getInstance().getApplicationContext());
    }

    /** The path of a server type's URL, which its requests' paths follow. */
    public static String basePath(ServerType serverType) {
        return URI.create(servers.optString(serverType.name())).getPath();
    }

    public void route(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public static JSONObject error(int code, String text) throws Exception {
        return new JSONObject().put("errorCode", code).put("errorText", text).put("errorDetail", text);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            Handler handler = handlers.get(path);
            if (handler == null) {
                status = 404;
                answer = error(404, "no handler for " + path).toString();
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject result = handler.handle(new Request(body,
                        exchange.getRequestHeaders().getFirst(NXToyRequestPostman.HEADER_USER_ID),
                        exchange.getRequestHeaders().getFirst(NXToyRequestPostman.HEADER_NP_TOKEN)));
                if (!result.has("errorCode")) result.put("errorCode", NXToyErrorCode.SUCCESS.getCode());
                answer = result.toString();
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"errorCode\":500,\"errorText\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
