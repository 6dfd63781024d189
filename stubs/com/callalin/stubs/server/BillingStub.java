/*
 * Stand-in for the platform server's billing API. It holds stamps (issued for a user and product),
 * the countries each product is sold in, used store orders and linked subscriptions, and answers
 * from them: a verify accepts only purchase data naming a stamp issued for that product, a consume
 * or a finish closes its stamp once, restore lists a user's consumed stamps not yet finished.
 * Codes are the store's serverless codes (Constants.ErrorCode).
 */
package com.callalin.stubs.server;

import android.util.Base64;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingStub {
    static final int NOT_CONSUMED = 24701, ALREADY_CONSUMED = 24702, NO_STAMP = 24706, NO_CONDITION = 24708,
            BAD_VERIFY = 24100, INVALID_PARAMETER = 28001, BAD_PURCHASE_DATA = 29009, BAD_FLOW = 29013,
            USED_RECEIPT = 29015, ALREADY_FINISHED = 29049, OTHER_USER = 29050;

    static final class Stamp {
        String id, token, user, product, servicePayload = "{}", stampPayload = "{}";
        boolean verified, consumed, finished;
    }

    private static final List<Stamp> stamps = new ArrayList<>();
    private static final Map<String, Set<String>> countries = new ConcurrentHashMap<>();
    private static final Map<String, String> subscriptions = new ConcurrentHashMap<>();
    private static final Set<String> usedOrders = new HashSet<>();

    /** Sells productId in the given countries. */
    public static void sellIn(String productId, String... countryCodes) {
        countries.put(productId, Set.of(countryCodes));
    }

    /** Issues a stamp for a user and product, as a payment's issue does; returns its id. */
    public static synchronized String issue(String userId, String productId) {
        Stamp stamp = new Stamp();
        stamp.id = "stamp-" + UUID.randomUUID();
        stamp.token = UUID.randomUUID().toString();
        stamp.user = userId;
        stamp.product = productId;
        stamps.add(stamp);
        return stamp.id;
    }

    /** Adds a paid (consumed) stamp not yet finished, with the fields given as they are, nulls too. */
    public static synchronized void addUndelivered(String userId, String stampId, String stampToken, String productId) {
        Stamp stamp = new Stamp();
        stamp.id = stampId;
        stamp.token = stampToken;
        stamp.user = userId;
        stamp.product = productId;
        stamp.verified = stamp.consumed = true;
        stamps.add(stamp);
    }

    static void register(PlatformServer server) {
        String base = PlatformServer.basePath(ServerType.API) + "/billing";
        server.route(base + "/check-country", r -> {
            Set<String> sold = countries.get(r.body.optString("product_id"));
            if (sold == null) return PlatformServer.error(NO_CONDITION, "product not sold");
            return new JSONObject().put("is_purchasable", sold.contains(r.body.optString("country_code")));
        });
        server.route(base + "/stamp/issue", r -> {
            String user = r.body.optString("user_id"), product = r.body.optString("product_id");
            if (user.isEmpty() || product.isEmpty()) return PlatformServer.error(INVALID_PARAMETER, "user and product needed");
            Stamp stamp = find(issue(user, product), null);
            stamp.servicePayload = r.body.optString("service_payload", "{}");
            stamp.stampPayload = r.body.optString("stamp_payload", "{}");
            return answer(stamp);
        });
        server.route(base + "/stamp/verify", BillingStub::verify);
        server.route(base + "/stamp/consume", r -> close(find(r.body.optString("stamp_id"), null), false));
        server.route(base + "/stamp/finish", r -> close(find(null, r.body.optString("stamp_token")), true));
        server.route(base + "/stamp/refresh", r -> {
            Stamp stamp = find(r.body.optString("stamp_id"), null);
            if (stamp == null || stamp.finished) return PlatformServer.error(NO_STAMP, "no open stamp");
            return answer(stamp);
        });
        server.route(base + "/restore", r -> {
            JSONArray list = new JSONArray();
            for (Stamp s : copy()) {
                if (!r.body.optString("user_id").equals(s.user) || !s.consumed || s.finished) continue;
                list.put(new JSONObject().put("stamp_id", s.id).put("stamp_token", s.token).put("quantity", 1)
                        .put("product_ids", s.product == null ? new JSONArray() : new JSONArray().put(s.product))
                        .put("service_payload", base64(s.servicePayload)).put("stamp_payload", base64(s.stampPayload)));
            }
            return new JSONObject().put("restore_stamps", list);
        });
        server.route(base + "/subscription/link", r -> {
            JSONObject answer = verify(r);
            if (answer.has("errorCode")) return answer;
            subscriptions.put(subscriptionKey(r.body), answer.getString("user_id"));
            return answer;
        });
        server.route(base + "/subscriptions", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> sub : subscriptions.entrySet()) {
                if (sub.getValue().equals(r.body.optString("user_id")))
                    list.put(new JSONObject().put("subscription_key", sub.getKey()).put("user_id", sub.getValue()));
            }
            return new JSONObject().put("subscriptions", list);
        });
        server.route(base + "/promotion", r -> {
            JSONObject data = new JSONObject(r.body.optString("purchase_data", "{}"));
            String user = r.body.optString("user_id"), product = r.body.optString("product_id");
            if (user.isEmpty() || !product.equals(data.optString("productId"))) return PlatformServer.error(BAD_VERIFY, "purchase is not for the product");
            if (!data.optString("developerPayload").isEmpty()) return PlatformServer.error(BAD_FLOW, "purchase was made in the app");
            synchronized (BillingStub.class) {
                if (!usedOrders.add(data.optString("orderId"))) return PlatformServer.error(USED_RECEIPT, "purchase already taken");
            }
            Stamp stamp = find(issue(user, product), null);
            stamp.verified = true;
            stamp.servicePayload = r.body.optString("service_payload", "{}");
            stamp.stampPayload = r.body.optString("stamp_payload", "{}");
            if (r.body.has("original_id")) subscriptions.put(subscriptionKey(r.body), user);
            return answer(stamp);
        });
    }

    /** Purchase data must name the stamp asked about, issued for the product asked about. */
    private static JSONObject verify(PlatformServer.Request r) throws Exception {
        Stamp stamp = find(r.body.optString("stamp_id"), null);
        if (stamp == null) return PlatformServer.error(NO_STAMP, "no such stamp");
        JSONObject data;
        try {
            data = new JSONObject(r.body.optString("purchase_data"));
        } catch (Exception e) {
            return PlatformServer.error(BAD_PURCHASE_DATA, "purchase data unreadable");
        }
        if (!stamp.id.equals(data.optString("developerPayload")) || !data.optString("productId").equals(stamp.product)
                || !r.body.optString("product_id").equals(stamp.product))
            return PlatformServer.error(BAD_VERIFY, "purchase does not match the stamp");
        if (r.body.has("user_id") && !r.body.optString("user_id").equals(stamp.user))
            return PlatformServer.error(OTHER_USER, "stamp issued for another user");
        if (stamp.consumed) return PlatformServer.error(ALREADY_CONSUMED, "stamp already consumed");
        stamp.verified = true;
        return answer(stamp);
    }

    /** Consumes (or finishes) a stamp, once. */
    private static synchronized JSONObject close(Stamp stamp, boolean finish) throws Exception {
        if (stamp == null) return PlatformServer.error(NO_STAMP, "no such stamp");
        if (finish) {
            if (!stamp.consumed) return PlatformServer.error(NOT_CONSUMED, "stamp not consumed");
            if (stamp.finished) return PlatformServer.error(ALREADY_FINISHED, "stamp already finished");
            stamp.finished = true;
        } else {
            if (!stamp.verified) return PlatformServer.error(BAD_FLOW, "purchase not verified");
            if (stamp.consumed) return PlatformServer.error(ALREADY_CONSUMED, "stamp already consumed");
            stamp.consumed = true;
        }
        return new JSONObject();
    }

    private static synchronized Stamp find(String id, String token) {
        for (Stamp s : stamps) {
            if (id != null ? id.equals(s.id) : token != null && token.equals(s.token)) return s;
        }
        return null;
    }

    private static synchronized List<Stamp> copy() {
        return new ArrayList<>(stamps);
    }

    private static String subscriptionKey(JSONObject body) {
        return "subscription:" + body.optString("package_name") + ":" + body.optString("original_id");
    }

    private static JSONObject answer(Stamp stamp) throws Exception {
        return new JSONObject().put("stamp_id", stamp.id).put("stamp_token", stamp.token).put("user_id", stamp.user);
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
