/*
 * Account jobs for the signed-in user, reached through one lazily built instance.
 * getServiceListByUser fetches the joined games, and showAlertForAccountDeletion turns an
 * AccountDeletionAlertInfo plus those games into the confirmation alert, whose message
 * appendParagraph builds paragraph by paragraph.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.account.AccountDeletionAlertInfo;
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/** The signed-in user's account jobs. */
public class NXToyAuthManager {

    public static NXToyAuthManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The games the signed-in user joined; the listener gets an NXPGetJoinServiceListByNpsnResult. */
    public void getServiceListByUser(int nPType, @NonNull NXToyRequestListener listener) {
        // The answer's mobileList and pcList are the lists that showAlertForAccountDeletion takes.
        NXToyRequestPostman.getInstance().postRequest(new NXPGetJoinServiceListByNpsnRequest(nPType), listener);
    }

    /**
     * The alert that asks before an account is deleted: info's texts around the joined games.
     * Confirm calls onClickPositiveButton; cancel, Back or a touch outside onClickNegativeButton.
     */
    public void showAlertForAccountDeletion(@NonNull Activity activity, @Nullable List<String> mobileList, @Nullable List<String> pcList,
                                            @NonNull AccountDeletionAlertInfo info, @NonNull AlertDialogCallback callback) {
        // Mobile games come first, then PC games; a null list is skipped and duplicates stay.
        List<String> games = new ArrayList<>();
        if (mobileList != null) games.addAll(mobileList);
        if (pcList != null) games.addAll(pcList);

        SpannableStringBuilder message = new SpannableStringBuilder();
        appendParagraph(message, info.getDescription());
        appendParagraph(message, info.getWarningText());
        appendParagraph(message, info.getCurrentPlayingGamesText());
        // Games go on bullet lines joined by a single line break, not the blank line used between
        // paragraphs; with an empty heading they follow the previous paragraph directly.
        for (String game : games) {
            message.append("\n· ").append(game);
        }
        appendParagraph(message, info.getUpdateIntervalText());
        String highlighted = info.getHighlightedText();
        appendParagraph(message, highlighted);
        // The highlight was just appended, so it spans from length minus its length to the end: a
        // 60-char message ending in a 15-char highlight is bold from 45 to 60.
        if (!highlighted.isEmpty()) {
            message.setSpan(new StyleSpan(Typeface.BOLD), message.length() - highlighted.length(), message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        appendParagraph(message, info.getQuestionText());

        new NXPAlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(message)
                .setPositiveButton(info.getConfirmButtonText(), view -> callback.onClickPositiveButton())
                .setNegativeButton(info.getCancelButtonText(), view -> callback.onClickNegativeButton())
                .setOnCancelListener(dialog -> callback.onClickNegativeButton())
                .show();
    }

    private static void appendParagraph(SpannableStringBuilder message, String text) {
        // An empty text adds no separator either, so "" parts leave no gaps.
        if (text.isEmpty()) return;
        // One blank line goes between paragraphs, none before the first.
        if (message.length() > 0) message.append("\n\n");
        message.append(text);
    }

    private static final class Holder {
        private static final NXToyAuthManager INSTANCE = new NXToyAuthManager();
    }
}
