package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.VendorHolder;

/**
 * @hide
 * The vendor acknowledges the purchase, so the store keeps it (VendorPreConsumed). A subscription
 * is then complete; an in-app purchase goes on to be consumed.
 */
class OrderVendorPreConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        VendorHolder.get().acknowledgePurchase(transaction.getConsumeToken(), error -> {
            if (error != null) {
                fail(order, Error.createError(error));
                return;
            }
            transaction.setState(Transaction.State.VendorPreConsumed);
            if (transaction.getProductType() == Transaction.Type.Subscription) {
                order.setOrderState(new OrderCompletePaymentState());
            } else {
                order.setOrderState(new OrderConsumeState());
            }
        });
    }
}
