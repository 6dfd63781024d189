package com.callalin.nexonanalyticssdk.feature.summary;

import java.util.HashMap;
import java.util.Map;

/** Builds the summary log's body from the counts NxDatabase.popSummaryInfo takes. */
public class NxLogSummaryInfos {

    public static NxLogSummaryInfos getInstance() {
        return Holder.INSTANCE;
    }

    /** Puts {"total": sum, "types": counts by log type} under key, when sum is above zero. */
    public void checkAndSetSummary(Map<String, Integer> counts, Map<String, Object> summaryInfos, String key, int sum) {
        if (sum <= 0) return;
        Map<String, Object> summary = new HashMap<>();
        summary.put("total", sum);
        summary.put("types", counts);
        summaryInfos.put(key, summary);
    }

    private static final class Holder {
        private static final NxLogSummaryInfos INSTANCE = new NxLogSummaryInfos();
    }
}
