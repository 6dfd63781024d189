/*
 * The event-keys answer: result holds one NXPEventKeysInfo per event and the service's marketing
 * tool settings.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

public class NXPEventKeysInfoResult extends NXToyResult {
    public Result result;

    public static class Result {
        public List<NXPEventKeysInfo> eventKeys;
        public NXPMarketingToolInfo marketingTool;
    }
}
