package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyRefreshStampTokenRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

/**
 * @hide
 * A completed payment takes its stamp token from the server again. Order has already delivered
 * the transaction (PaymentCompleted is terminal), so a refusal is only logged.
 */
class OrderRefreshTokenState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        NXToyRequestPostman.getInstance().postRequest(new NXToyRefreshStampTokenRequest(transaction), result -> {
            if (result.errorCode != 0) {
                ToyLog.e("In OrderRefreshTokenState, refresh refused. code:" + result.errorCode + ", " + result.errorText);
            } else {
                transaction.setStampToken(((NXToyStampResult) result).stamp_token);
            }
            order.setOrderState(new OrderCompleteState());
        });
    }
}
