package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

/** A web page for NXPWebDialog: its URL, title, full-screen flag and the scheme actions it answers. */
public class NXPWebInfo {

    /** Runs for a URL starting with a registered scheme; queryString is the URL's part after '?', or "". */
    public interface SchemeAction {
        void onAction(String scheme, String queryString);
    }

    private final String url;
    private String title;
    private boolean fullScreen;
    private final Map<String, SchemeAction> schemeActions = new LinkedHashMap<>();

    public NXPWebInfo(@NonNull String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void addSchemeAction(@NonNull String scheme, @NonNull SchemeAction action) {
        schemeActions.put(scheme, action);
    }

    /** Runs the action of the first scheme url starts with; false when none matches. */
    public boolean runSchemeAction(@NonNull String url) {
        for (Map.Entry<String, SchemeAction> entry : schemeActions.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                int query = url.indexOf('?');
                entry.getValue().onAction(entry.getKey(), query < 0 ? "" : url.substring(query + 1));
                return true;
            }
        }
        return false;
    }
}
