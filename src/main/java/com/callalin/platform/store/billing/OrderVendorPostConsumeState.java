package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.VendorHolder;

/**
 * @hide
 * After the server's consume, the vendor consumes the purchase so it can be bought again
 * (VendorPostConsumed).
 */
class OrderVendorPostConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        VendorHolder.get().consumePurchase(transaction.getConsumeToken(), error -> {
            if (error != null) {
                fail(order, Error.createError(error));
                return;
            }
            transaction.setState(Transaction.State.VendorPostConsumed);
            order.setOrderState(new OrderCompletePaymentState());
        });
    }
}
