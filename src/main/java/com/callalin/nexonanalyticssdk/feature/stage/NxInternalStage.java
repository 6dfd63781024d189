package com.callalin.nexonanalyticssdk.feature.stage;

import com.callalin.nexonanalyticssdk.NexonAnalytics;

/** Stage logs about the analytics itself (the store's upgrade and downgrade), numbered by stage. */
public class NxInternalStage {

    public static NxInternalStage getInstance() {
        return Holder.INSTANCE;
    }

    public void sendInternalStageLog(int stage, String message) {
        NexonAnalytics.getInstance().enqueueStageLog(stage, message);
    }

    private static final class Holder {
        private static final NxInternalStage INSTANCE = new NxInternalStage();
    }
}
