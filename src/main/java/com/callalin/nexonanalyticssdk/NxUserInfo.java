package com.callalin.nexonanalyticssdk;

/** The signed-in user, as setUserInfo puts it into the logs' user fields. */
public class NxUserInfo {
    public long npsn;
    public long nexonSn;
    public String accountNo;
    public String sessionId;
    public String umk;
    public int tpaType;
}
