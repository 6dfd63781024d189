/*
 * Stand-in for the native security module (libngsm.so), which can't be had here: the calls NXPNgsm
 * makes, each answering through its callback at once with response 0. It keeps the calls it got,
 * in order, for a run to read.
 */
package com.callalin.ngsm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Ngsm {

    public interface NgsmCallback {
        void onResult(NgsmResult result);
    }

    public static final class NgsmResult {
        private final int response;
        private final String message;

        NgsmResult(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    private static final Ngsm INSTANCE = new Ngsm();

    private final List<String> calls = new ArrayList<>();

    public static Ngsm getInst() {
        return INSTANCE;
    }

    public String getNativeVersion() {
        return "stand-in 1.0";
    }

    public synchronized void ngsmInit(Activity activity, int reqID, NgsmCallback callback) {
        calls.add("init:" + reqID);
        callback.onResult(new NgsmResult(0, "initialized"));
    }

    public synchronized void ngsmRun(String url, String argument, NgsmCallback callback) {
        calls.add("run:" + url + "?" + argument);
        callback.onResult(new NgsmResult(0, "ran"));
    }

    public synchronized void ngsmPause() {
        calls.add("pause");
    }

    public synchronized void ngsmResume() {
        calls.add("resume");
    }

    /** The calls received so far, and clears them. */
    public synchronized List<String> takeCalls() {
        List<String> result = new ArrayList<>(calls);
        calls.clear();
        return result;
    }
}
