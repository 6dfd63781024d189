/*
 * Builds the issue-stamp body from the transaction; OrderVendorCheckState sends it before the
 * vendor purchase, and the answer parses as a stamp result.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/** A stamp for the transaction's user and product, keeping its payloads for restore. */
public class NXToyIssueStampRequest extends NXToyRequest {
    public NXToyIssueStampRequest(Transaction transaction) {
        super("/billing/stamp/issue", NXToyStampResult.class);
        body.put("user_id", transaction.getUserId());
        body.put("product_id", transaction.getProductId());
        body.put("service_payload", transaction.getServicePayloadString());
        // The stamp parameters go as JSON text, not as a nested object, so getStampParameters must
        // not be null.
        body.put("stamp_payload", transaction.getStampParameters().toString());
    }
}
