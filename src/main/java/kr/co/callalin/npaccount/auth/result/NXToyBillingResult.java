/*
 * Parsed from the server's billing answer; result.billingTransactions lists each completed
 * purchase's product id and stamp id.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/** A billing answer: the transactions it completed. */
public class NXToyBillingResult extends NXToyResult {
    public Result result;

    public static class Result {
        public List<NXToyBillingTransaction> billingTransactions;
    }
}
