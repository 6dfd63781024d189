package com.callalin.platform.store.billing;

/**
 * @hide
 * The payment is complete; the item awaits delivery and finish (PaymentCompleted).
 */
class OrderCompletePaymentState extends OrderState {
    @Override
    void process(Order order) {
        order.getTransaction().setState(Transaction.State.PaymentCompleted);
        order.setOrderState(new OrderCompleteState());
    }
}
