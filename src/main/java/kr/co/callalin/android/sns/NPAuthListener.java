package kr.co.callalin.android.sns;

import android.os.Bundle;

/** Hears a sign-in UI's result: errorCode 0 is success; data carries what the UI hands back. */
public interface NPAuthListener {
    void onResult(int errorCode, String errorText, Bundle data);
}
