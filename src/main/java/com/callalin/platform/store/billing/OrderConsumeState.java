/*
 * Sends the stamp id to the server to consume. On success it marks the transaction Consumed and
 * hands the order to the vendor's post-consume step. A refusal fails the order through post.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.request.NXToyConsumeRequest;

/**
 * @hide
 * The server consumes the stamp, once (Consumed).
 */
class OrderConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        post(order, new NXToyConsumeRequest(transaction.getStampId()), result -> {
            transaction.setState(Transaction.State.Consumed);
            order.setOrderState(new OrderVendorPostConsumeState());
        });
    }
}
