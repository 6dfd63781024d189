/*
 * Shows the page of an NXPWebInfo in a WebView inside an NPDialogBase dialog. newInstance picks
 * the theme from the info's full-screen flag and keeps the info. createView later reads that info
 * for the title, the URL and the scheme check on link loads. The title's back button and the Back
 * key share onBackPressed, while the close button dismisses at once. Each dismissal reaches
 * onDismiss, which tells the listener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * A web page (NXPWebInfo) in a WebView. A link to a URL that starts with one of the page's
 * schemes runs that scheme's action instead of loading. The close listener hears every close.
 */
public class NXPWebDialog extends NPDialogBase {

    public interface CloseListener {
        /** The dialog closed; result's errorCode is 0. */
        void onClose(NXToyResult result);
    }

    private NXPWebInfo webInfo;
    private CloseListener closeListener;
    private boolean backButtonHidden;
    private WebView webView;

    /**
     * The theme goes into the arguments under android:theme. Full-screen pages get the SDK's
     * default theme for the activity, others a light dialog theme with no action bar. webInfo is
     * set on the field rather than in the arguments.
     */
    public static NXPWebDialog newInstance(@NonNull Activity activity, @NonNull NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", webInfo.isFullScreen()
                ? getToyDefaultTheme(activity)
                : android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setArguments(args);
        dialog.webInfo = webInfo;
        return dialog;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /** Shows no back button in the title bar (the Back key still goes back). */
    public void hideBackButton() {
        backButtonHidden = true;
    }

    @Override
    public View createView() {
        View view = View.inflate(getActivity(), R.layout.nxp_web_dialog, null);
        ((TextView) view.findViewById(R.id.nxp_web_title)).setText(webInfo.getTitle());
        View backButton = view.findViewById(R.id.nxp_web_back);
        // Visibility is read only here, so hideBackButton must be called before the view is
        // created to have any effect.
        backButton.setVisibility(backButtonHidden ? View.GONE : View.VISIBLE);
        // Routed through onBackPressed, so the button walks the page history exactly like the Back
        // key.
        backButton.setOnClickListener(v -> onBackPressed());
        view.findViewById(R.id.nxp_web_close).setOnClickListener(v -> dismiss());

        webView = view.findViewById(R.id.nxp_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Set before loadUrl, so links on the very first page already go through runSchemeAction.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView the URL was handled and stops the load; false lets the
                // WebView load it as usual.
                return webInfo.runSchemeAction(url);
            }
        });
        webView.loadUrl(webInfo.getUrl());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!webInfo.isFullScreen()) {
            // Only the dialog-themed case is resized, and it then fills the parent in both
            // directions. This is done in onStart because the dialog's window exists by then.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Goes back in the page's history; closes at its start. */
    @Override
    public void onBackPressed() {
        // webView is still null until createView runs; in that case Back goes straight to the base
        // class.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (closeListener != null) {
            closeListener.onClose(new NXToyResult(0, "", "", 0));
        }
    }
}
