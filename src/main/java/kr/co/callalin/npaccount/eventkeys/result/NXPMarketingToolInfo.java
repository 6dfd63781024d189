package kr.co.callalin.npaccount.eventkeys.result;

/** Which providers the service uses, and Adjust's app token. */
public class NXPMarketingToolInfo {
    public String adjustAppToken;
    public boolean useNxLog;
    public boolean useFA;
    public boolean useAdjust;
}
