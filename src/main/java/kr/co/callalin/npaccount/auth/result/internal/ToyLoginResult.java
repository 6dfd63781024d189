package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The answer to a sign-in. */
public class ToyLoginResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        /** When a withdrawal-pending account is deleted (epoch millis); 0 for none. */
        public long withdrawExpiresIn;
        /** An inactive account's member id, guid and member type. */
        public String memberId;
        public String guid;
        public int memberType;
    }
}
