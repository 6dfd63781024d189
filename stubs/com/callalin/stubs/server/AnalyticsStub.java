/*
 * Stand-in for the analytics log server (not part of the SDK): takes the logs the SDK's log
 * sender posts, keeps each one (its type, body, time and the rest) for a run to read, and answers
 * with the server's time.
 */
package com.callalin.stubs.server;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsStub {
    private static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    static void register(PlatformServer server) {
        server.route(PlatformServer.basePath(ServerType.Analytics) + "/logs", request -> {
            JSONArray logs = request.body.optJSONArray("logs");
            if (logs == null) return PlatformServer.error(400, "no logs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if (!log.has("type") || !log.has("time")) return PlatformServer.error(400, "a log without type or time");
            }
            for (int i = 0; i < logs.length(); i++) received.add(logs.getJSONObject(i));
            return new JSONObject().put("result", new JSONObject().put("serverTime", System.currentTimeMillis()));
        });
    }

    /** The logs received so far, oldest first, each with its "type", "body" and "time". */
    public static List<JSONObject> received() {
        return new ArrayList<>(received);
    }
}
