/*
 * Stand-in for the trusted-device server's validate call (part of the platform server stand-in):
 * each user's registered devices and their limit, set up through its own calls; validate answers
 * this device's status from them.
 */
package com.callalin.stubs.server;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;

import kr.co.callalin.npaccount.security.device.internal.TrustedDeviceStatusType;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TrustedDeviceStub {
    private static final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    private static volatile int deviceLimit = 3;
    /** A status value to answer in place of the computed one (for values the SDK doesn't know). */
    private static volatile Integer forcedStatus;

    static void register(PlatformServer server) {
        server.route(PlatformServer.basePath(ServerType.TrustedDevice) + "/validate", TrustedDeviceStub::validate);
    }

    public static void registerDevice(String userId, String mid) {
        devices.computeIfAbsent(userId, key -> new HashSet<>()).add(mid);
    }

    public static void clear() {
        devices.clear();
        deviceLimit = 3;
        forcedStatus = null;
    }

    public static void setDeviceLimit(int limit) {
        deviceLimit = limit;
    }

    public static void answerStatus(Integer status) {
        forcedStatus = status;
    }

    private static JSONObject validate(PlatformServer.Request request) throws Exception {
        if (request.userId == null || request.npToken == null) {
            return PlatformServer.error(401, "not signed in");
        }
        Set<String> registered = devices.getOrDefault(request.userId, Set.of());
        TrustedDeviceStatusType type;
        if (registered.contains(request.body.optString("mid"))) {
            type = TrustedDeviceStatusType.REGISTERED;
        } else if (registered.size() >= deviceLimit) {
            type = TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE;
        } else {
            type = registered.isEmpty() ? TrustedDeviceStatusType.NOT_REGISTERED_ANY_DEVICE : TrustedDeviceStatusType.NOT_REGISTERED_DEVICE;
        }
        int status = forcedStatus != null ? forcedStatus : type.value;
        return new JSONObject().put("result", new JSONObject().put("status", status));
    }
}
