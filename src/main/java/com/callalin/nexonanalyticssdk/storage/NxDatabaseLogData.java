package com.callalin.nexonanalyticssdk.storage;

/** One stored log as the summary and deletion see it: its id, type and nx log flag (1 or 0). */
public class NxDatabaseLogData {
    private long logId;
    private String logType;
    private int nxlogFlag;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public int getNxlogFlag() {
        return nxlogFlag;
    }

    public void setNxlogFlag(int nxlogFlag) {
        this.nxlogFlag = nxlogFlag;
    }
}
