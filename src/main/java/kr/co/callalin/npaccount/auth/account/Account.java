package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.auth.model.NXPAuthError;

/** A signed-in user's account of one provider. */
public interface Account {

    interface AccountDeletionCallback {
        /** A null error means the account was deleted. */
        void onResult(@Nullable NXPAuthError error);
    }

    /** Deletes the account, asking the user first. */
    void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback);
}
