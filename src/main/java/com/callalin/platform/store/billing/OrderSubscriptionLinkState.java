package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.request.NXToyLinkSubscriptionRequest;

/**
 * @hide
 * The server verifies the vendor's subscription as a purchase and links it to the user its stamp
 * was issued to (Purchased).
 */
class OrderSubscriptionLinkState extends OrderPurchaseState {
    @Override
    NXToyRequest request(Transaction transaction) {
        return new NXToyLinkSubscriptionRequest(transaction);
    }
}
