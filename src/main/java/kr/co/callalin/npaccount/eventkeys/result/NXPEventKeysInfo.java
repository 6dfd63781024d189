package kr.co.callalin.npaccount.eventkeys.result;

/** One event's title and its key for each provider (null where a provider has none). */
public class NXPEventKeysInfo {
    public static final String NXLogKey = "nxLog";
    public static final String FirebaseAnalyticsKey = "firebaseAnalytics";
    public static final String AdjustKey = "adjust";

    public String title;
    public String nxLogKey;
    public String fAKey;
    public String adjustKey;
}
