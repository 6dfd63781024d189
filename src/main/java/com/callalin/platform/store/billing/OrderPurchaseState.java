package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.request.NXToyVerifyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/**
 * @hide
 * The server verifies the vendor's purchase data against its stamp (Purchased), for the user the
 * stamp was issued to.
 */
class OrderPurchaseState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        post(order, request(transaction), (NXToyStampResult stamp) -> {
            transaction.setUserId(stamp.user_id)
                    .setStampToken(stamp.stamp_token)
                    .setState(Transaction.State.Purchased);
            order.setOrderState(new OrderVendorPreConsumeState());
        });
    }

    NXToyRequest request(Transaction transaction) {
        return new NXToyVerifyPurchaseRequest(transaction);
    }
}
