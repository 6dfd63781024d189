package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.request.NXToyLinkSubscriptionRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/**
 * @hide
 * The server links the vendor's subscription to the user its stamp was issued for (Purchased).
 */
class OrderSubscriptionLinkState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        post(order, new NXToyLinkSubscriptionRequest(transaction), (NXToyStampResult stamp) -> {
            transaction.setUserId(stamp.user_id)
                    .setStampToken(stamp.stamp_token)
                    .setState(Transaction.State.Purchased);
            order.setOrderState(new OrderVendorPreConsumeState());
        });
    }
}
