package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.request.NXToyPromotionPurchaseRequest;

/**
 * @hide
 * A purchase made outside the app: the vendor confirms the product (VendorChecked), then the
 * server takes the purchase for the user and gives it a stamp (Purchased).
 */
class OrderPromotionVendorCheckState extends OrderVendorCheckState {
    @Override
    NXToyRequest stampRequest(Transaction transaction) {
        return new NXToyPromotionPurchaseRequest(transaction);
    }

    @Override
    Transaction.State stampedState() {
        return Transaction.State.Purchased;
    }

    @Override
    OrderState nextState() {
        return new OrderVendorPreConsumeState();
    }
}
