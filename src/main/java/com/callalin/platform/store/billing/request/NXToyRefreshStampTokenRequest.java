/*
 * Asks the refresh endpoint for a stamp's current token by stamp id; OrderRefreshTokenState stores
 * the returned token or only logs a refusal.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/** The current token of a stamp not yet finished. */
public class NXToyRefreshStampTokenRequest extends NXToyRequest {
    public NXToyRefreshStampTokenRequest(Transaction transaction) {
        super("/billing/stamp/refresh", NXToyStampResult.class);
        body.put("stamp_id", transaction.getStampId());
    }
}
