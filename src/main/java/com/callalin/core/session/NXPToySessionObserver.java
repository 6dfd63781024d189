package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NXPToySessionObserver {
    /** The session was replaced (null on logout). */
    void onChange(@Nullable NXToySession session);

    /** The current session's values were updated. */
    void onUpdate(@NonNull NXToySession session);
}
