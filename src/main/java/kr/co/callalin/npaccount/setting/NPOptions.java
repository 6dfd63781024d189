/*
 * An immutable options value; its one flag, ngsmEnabled, is fixed at construction, and toString
 * prints it as NPOptions{ngsmEnabled=true}.
 */
package kr.co.callalin.npaccount.setting;

import androidx.annotation.NonNull;

/** The SDK's options. */
public class NPOptions {
    private final boolean ngsmEnabled;

    public NPOptions(boolean ngsmEnabled) {
        this.ngsmEnabled = ngsmEnabled;
    }

    public boolean isNgsmEnabled() {
        return ngsmEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        return "NPOptions{ngsmEnabled=" + ngsmEnabled + "}";
    }
}
