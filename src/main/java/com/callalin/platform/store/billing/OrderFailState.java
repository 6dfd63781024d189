/*
 * Logs the transaction's error, if any, marks the transaction Failed and hands off to
 * OrderCompleteState; setting Failed first is what lets Order fire its completion callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * @hide
 * 구매 실패 상태 처리 State
 */
class OrderFailState extends OrderState {
    @Override
    void process(Order order) {

        Transaction transaction = order.getTransaction();

        Error error = transaction.getError();
        if (error != null) {
            ToyLog.e("Failure during processing purchase. code:" + error.getCode() + ", message:" + error.getMessage() + ", transaction:" + transaction);
        }

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "]");

        transaction.setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}
