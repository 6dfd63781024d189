package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** An account deletion's answer; a refusal for a global service's account names the CS page. */
public class NXPToyDeleteAccountResult extends NXToyResult {
    public Result result;

    public static class Result {
        public String csUrl;
    }
}
