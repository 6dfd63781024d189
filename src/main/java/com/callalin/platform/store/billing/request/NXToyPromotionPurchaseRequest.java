/*
 * Builds the body for a purchase made outside the app; OrderPromotionVendorCheckState sends it in
 * place of the issue-stamp request. It carries the issue-stamp fields plus the vendor's purchase
 * data. A subscription also carries the package name and original id that the link request sends.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/** Takes a purchase made outside the app for the transaction's user; a subscription is linked too. */
public class NXToyPromotionPurchaseRequest extends NXToyRequest {
    public NXToyPromotionPurchaseRequest(Transaction transaction) {
        super("/billing/promotion", NXToyStampResult.class);
        body.put("user_id", transaction.getUserId());
        body.put("product_id", transaction.getProductId());
        body.put("purchase_data", transaction.getPurchaseData());
        body.put("service_payload", transaction.getServicePayloadString());
        body.put("stamp_payload", transaction.getStampParameters().toString());
        // An in-app product leaves out package_name and original_id entirely rather than sending
        // them empty.
        if (transaction.getProductType() == Transaction.Type.Subscription) {
            body.put("package_name", NexonStore.getPackageName());
            body.put("original_id", transaction.getOriginalId());
        }
    }
}
