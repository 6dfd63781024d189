package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/** The names of the games the user joined, mobile and PC. */
public class NXPGetJoinServiceListByNpsnResult extends NXToyResult {
    public Result result;

    public static class Result {
        public List<String> mobileList;
        public List<String> pcList;
    }
}
