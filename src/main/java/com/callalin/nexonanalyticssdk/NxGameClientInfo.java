package com.callalin.nexonanalyticssdk;

/** The app's values NexonAnalytics.initialize takes; they go into every log's common fields. */
public class NxGameClientInfo {
    public String serviceId;
    public String mid;
    /** The analytics region host of the settings; the logs go to the Analytics server URL. */
    public String regionDomain;
    public String appLocale;
    public String countryName;
    public String toyVersion;
}
