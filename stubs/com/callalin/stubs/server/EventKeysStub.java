/*
 * Stand-in for the platform server's event-key calls (part of the platform server stand-in): the
 * event keys and marketing tool it holds for each service, and each user's purchase histories,
 * set up through its own calls.
 */
package com.callalin.stubs.server;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventKeysStub {
    private static final Map<String, JSONObject> serviceKeys = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> purchases = new ConcurrentHashMap<>();

    static void register(PlatformServer server) {
        String base = PlatformServer.basePath(ServerType.API);
        server.route(base + "/eventkeys/info", EventKeysStub::info);
        server.route(base + "/eventkeys/purchaseHistories", EventKeysStub::purchaseHistories);
    }

    /** Sets a service's event keys (title, nxLogKey, fAKey, adjustKey objects) and marketing tool. */
    public static void setEventKeys(String serviceId, JSONArray eventKeys, JSONObject marketingTool) throws Exception {
        serviceKeys.put(serviceId, new JSONObject().put("eventKeys", eventKeys).put("marketingTool", marketingTool));
    }

    public static void clear() {
        serviceKeys.clear();
        purchases.clear();
    }

    public static void addPurchase(String serviceId, String userId, String stampId) {
        purchases.computeIfAbsent(serviceId + "/" + userId, key -> new ArrayList<>()).add(stampId);
    }

    private static JSONObject info(PlatformServer.Request request) throws Exception {
        JSONObject keys = serviceKeys.get(request.body.optString("serviceId"));
        return keys == null ? PlatformServer.error(404, "no event keys for the service") : new JSONObject().put("result", keys);
    }

    private static JSONObject purchaseHistories(PlatformServer.Request request) throws Exception {
        JSONArray histories = new JSONArray();
        for (String stampId : purchases.getOrDefault(request.body.optString("serviceId") + "/" + request.body.optString("userId"), List.of())) {
            histories.put(new JSONObject().put("stampId", stampId));
        }
        return new JSONObject().put("histories", histories);
    }
}
