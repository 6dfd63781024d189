package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.request.NXToyVerifyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/**
 * @hide
 * The server verifies the vendor's purchase data against its stamp (Purchased).
 */
class OrderPurchaseState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        post(order, new NXToyVerifyPurchaseRequest(transaction), (NXToyStampResult stamp) -> {
            transaction.setStampToken(stamp.stamp_token)
                    .setState(Transaction.State.Purchased);
            order.setOrderState(new OrderVendorPreConsumeState());
        });
    }
}
