/*
 * The answer to the encrypt-token request; result.encrypt holds the token string.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPGetEncryptTokenByNexonSNResult extends NXToyResult {
    public Result result;

    public static class Result {
        public String encrypt;
    }
}
