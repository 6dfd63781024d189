package com.callalin.core.android;

/** The app's process coming to the foreground (onResume) and going to the background (onPause). */
public interface NXPProcessLifecycleObserver {
    void onResume();

    void onPause();
}
