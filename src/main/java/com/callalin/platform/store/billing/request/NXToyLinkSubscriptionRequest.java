/*
 * Builds the body for linking a vendor subscription; OrderSubscriptionLinkState sends it after the
 * vendor purchase, and it expects a stamp result whose user id and token the order stores.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/** Links a vendor subscription, by package and original id, to the user of its stamp. */
public class NXToyLinkSubscriptionRequest extends NXToyRequest {
    public NXToyLinkSubscriptionRequest(Transaction transaction) {
        super("/billing/subscription/link", NXToyStampResult.class);
        body.put("stamp_id", transaction.getStampId());
        body.put("product_id", transaction.getProductId());
        body.put("purchase_data", transaction.getPurchaseData());
        // The package name comes from the application context, so NXPApplicationManager must
        // already hold it.
        body.put("package_name", NexonStore.getPackageName());
        body.put("original_id", transaction.getOriginalId());
    }
}
