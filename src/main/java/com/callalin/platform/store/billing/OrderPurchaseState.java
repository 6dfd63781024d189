package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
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
        NXToyRequestPostman.getInstance().postRequest(new NXToyVerifyPurchaseRequest(transaction), result -> {
            if (result.errorCode != 0) {
                fail(order, result);
                return;
            }
            transaction.setStampToken(((NXToyStampResult) result).stamp_token)
                    .setState(Transaction.State.Purchased);
            order.setOrderState(new OrderVendorPreConsumeState());
        });
    }
}
