/*
 * Builds the stamp verification request from one Transaction, copying four of its values into the
 * body; the server's answer is read as NXToyStampResult.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/** Checks the vendor's purchase data against the transaction's stamp. */
public class NXToyVerifyPurchaseRequest extends NXToyRequest {
    public NXToyVerifyPurchaseRequest(Transaction transaction) {
        super("/billing/stamp/verify", NXToyStampResult.class);
        body.put("stamp_id", transaction.getStampId());
        body.put("user_id", transaction.getUserId());
        body.put("product_id", transaction.getProductId());
        // Sent exactly as the transaction holds it, for the server to check against stamp_id.
        body.put("purchase_data", transaction.getPurchaseData());
    }
}
