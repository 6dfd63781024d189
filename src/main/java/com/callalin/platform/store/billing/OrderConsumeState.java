package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.platform.store.billing.request.NXToyConsumeRequest;

/**
 * @hide
 * The server consumes the stamp, once (Consumed).
 */
class OrderConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        NXToyRequestPostman.getInstance().postRequest(new NXToyConsumeRequest(transaction.getStampId()), result -> {
            if (result.errorCode != 0) {
                fail(order, result);
                return;
            }
            transaction.setState(Transaction.State.Consumed);
            order.setOrderState(new OrderVendorPostConsumeState());
        });
    }
}
