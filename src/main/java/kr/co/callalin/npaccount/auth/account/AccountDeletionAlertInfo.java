package kr.co.callalin.npaccount.auth.account;

import androidx.annotation.NonNull;

/** The texts of an account's deletion alert (NXToyAuthManager.showAlertForAccountDeletion); "" leaves a part out. */
public interface AccountDeletionAlertInfo {
    @NonNull String getTitle();

    @NonNull String getDescription();

    @NonNull String getUpdateIntervalText();

    /** Shown in bold. */
    @NonNull String getHighlightedText();

    @NonNull String getWarningText();

    @NonNull String getQuestionText();

    /** The heading of the list of games the user joined. */
    @NonNull String getCurrentPlayingGamesText();

    @NonNull String getCancelButtonText();

    @NonNull String getConfirmButtonText();
}
