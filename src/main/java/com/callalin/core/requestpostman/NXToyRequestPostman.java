/*
 * Sends NXToyRequests as JSON POSTs to the server URL from the settings. postRequest picks the
 * credential on the caller's thread, runs the HTTP exchange on a pooled thread, and posts the
 * parsed result back to the main looper. Every failure, whether network, HTTP or parsing, still
 * reaches the listener, as a result object carrying an error code.
 */
package com.callalin.core.requestpostman;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Posts requests on a background thread and hands their results to the main thread. */
public class NXToyRequestPostman {
    public static final String HEADER_USER_ID = "X-Toy-User-Id";
    public static final String HEADER_NP_TOKEN = "X-Toy-Np-Token";

    /**
     * A cached pool gives each waiting request its own thread, so requests run at the same time
     * and their results can arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NXToyRequestPostman getInstance() {
        return Holder.INSTANCE;
    }

    public void postRequest(@NonNull NXToyRequest request, @NonNull NXToyRequestListener listener) {
        // A credential set on the request wins. Otherwise the current session's user id and token
        // are used, read now rather than when the request is sent; with no session, no auth
        // headers go out.
        NXPAuthRequestCredential credential = request.getCredential();
        if (credential == null) {
            NXToySession session = NXToySessionManager.getInstance().getSession();
            credential = session == null ? null : new NXPAuthRequestCredential(session.getUserId(), session.getNptoken());
        }
        final NXPAuthRequestCredential sender = credential;
        executor.execute(() -> {
            NXToyResult result = send(request, sender);
            // The listener always runs on the main thread, for failures as well.
            mainHandler.post(() -> listener.onComplete(result));
        });
    }

    private NXToyResult send(NXToyRequest request, NXPAuthRequestCredential credential) {
        String answer;
        try {
            // A server type with no URL in the settings gives the string "null" + path, which new
            // URL rejects with an IOException, so it ends as NETWORK_ERROR.
            String url = NXPApplicationConfigManager.getInstance().getServerURL(request.getServerType()) + request.getPath();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 5 s to connect and 10 s for each read; a timeout is an IOException and
            // becomes NETWORK_ERROR.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (credential != null) {
                if (credential.userId != null) connection.setRequestProperty(HEADER_USER_ID, credential.userId);
                if (credential.npToken != null) connection.setRequestProperty(HEADER_NP_TOKEN, credential.npToken);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(NXJsonUtil.toJsonString(request.getBody()).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which can be null, giving "". The
            // body of an error response is still parsed into the result class, so a server's own
            // error fields can come through.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            ToyLog.e("request " + request.getPath() + " failed: " + e);
            return failure(request, NXToyErrorCode.NETWORK_ERROR, "network error", String.valueOf(e));
        }
        try {
            NXToyResult result = NXJsonUtil.fromObject(answer, request.getResultClass());
            // A null result, or an exception while parsing, falls through to INVALID_RESPONSE with
            // the raw answer as the detail.
            if (result != null) return result;
        } catch (RuntimeException e) {
            ToyLog.e("unreadable answer to " + request.getPath() + ": " + e);
        }
        return failure(request, NXToyErrorCode.INVALID_RESPONSE, "invalid response", answer);
    }

    /** A failure as the request's result class, so a listener may cast to it; an NXToyResult if that can't be made. */
    private static NXToyResult failure(NXToyRequest request, NXToyErrorCode code, String text, String detail) {
        NXToyResult result;
        try {
            result = request.getResultClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            result = new NXToyResult();
        }
        // For example, NETWORK_ERROR stores 9001.
        result.errorCode = code.getCode();
        result.errorText = text;
        result.errorDetail = detail;
        return result;
    }

    private static final class Holder {
        private static final NXToyRequestPostman INSTANCE = new NXToyRequestPostman();
    }
}
