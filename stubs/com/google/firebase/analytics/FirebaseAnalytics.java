/*
 * Plain stand-in for Firebase Analytics (getInstance, setUserId, logEvent). The served AAR fails
 * under Robolectric (FirebaseAnalytics.getInstance throws NoClassDefFoundError for Play services'
 * R classes, which only an app's Gradle resource merge makes). It keeps what it is given, in order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<String> logged = new ArrayList<>();
    private String userId;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void logEvent(String name, Bundle parameters) {
        logged.add(parameters == null ? name : name + " " + parameters);
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** The events logged so far ("name" or "name Bundle[...]"), and clears them. */
    public synchronized List<String> takeLoggedEvents() {
        List<String> result = new ArrayList<>(logged);
        logged.clear();
        return result;
    }
}
