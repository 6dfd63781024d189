/*
 * Drives one payment or finish request through a chain of OrderState objects. process picks the
 * first state from the transaction's current state. Each state's process then advances the chain
 * by calling setOrderState, which passes through BreakPoint before running the next state. After
 * every step the transaction state is checked, and the stored ProcessCallback fires once when that
 * state is PaymentCompleted, Finished, Canceled or Failed.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

/**
 * @hide
 *
 * 상품 구매 주문 정보를 담고 있는 객체
 * 결제요청 프로세스 상태 처리 담당
 */
class Order {

    /**
     * Shared by every Order in the process: the first order gets 1111, the next 1112, and so on;
     * the number only tags log lines.
     */
    private static Integer g_serialNumberCounter = 1111;
    private Integer loggerSerialNumber;
    private Transaction transaction;
    private Activity activity;
    private ProcessCallback processCallback;

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = generateSerialNumber();
    }

    private Integer generateSerialNumber() {
        return g_serialNumberCounter++;
    }

    /**
     * These four states end the caller's wait; every other state leaves processCallback pending.
     */
    private boolean isCompletedTransactionState(Transaction transaction) {

        switch (transaction.getState()) {

            case PaymentCompleted:
            case Finished:
            case Canceled:
            case Failed:
                return true;
        }

        return false;
    }

    /**
     * States in this list reach BreakPoint with the skip flag true; every other state reaches it
     * with false.
     */
    private boolean isSkipBreakPoint(OrderState state) {

        if (state instanceof OrderCompletePaymentState)
            return true;
        if (state instanceof OrderCompleteState)
            return true;
        if (state instanceof OrderVendorPreConsumeState)
            return true;
        if (state instanceof OrderConsumeState)
            return true;
        if (state instanceof OrderRefreshTokenState)
            return true;

        return false;
    }

    private void processOrderState(OrderState orderState) {

        // Processor.willProcess runs before every step, even when the state is null.
        Processor.willProcess(transaction);

        if (orderState != null) {

            ToyLog.dd("--------------------------------");
            ToyLog.dd("[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            ToyLog.dd("[" + transaction + "]");

            orderState.process(Order.this);
        }
    }

    Activity getActivity() {
        return activity;
    }

    Integer getLoggerSerialNumber() { return loggerSerialNumber; }

    Transaction getTransaction() {
        return transaction;
    }

    void process(ProcessCallback processCallback) {

        ToyLog.dd("==================================");

        // The callback must be stored before setOrderState, because a state can finish
        // synchronously and check for the callback within this same call.
        this.processCallback = processCallback;

        // 결제 상태에 따른 분기
        switch (transaction.getState()) {

            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
            case RecoverInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;
            case VendorPurchased:
                if (transaction.getProductType() == Transaction.Type.Subscription) {
                    setOrderState(new OrderSubscriptionLinkState());
                } else {
                    setOrderState(new OrderPurchaseState());
                }
                break;
            case Purchased:
                setOrderState(new OrderVendorPreConsumeState());
                break;
            case PaymentCompleted:
                setOrderState(new OrderRefreshTokenState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;
            // A terminal state cannot be restarted: it gets BillingInvalidTransactionStateError
            // and goes through OrderFailState, which reports it as Failed.
            case Failed:
            case Finished:
            case Canceled:
            default:
                ToyLog.e("In process, transaction state not matched. state:" + transaction.getState());
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    void setOrderState(OrderState nextState) {

        // The break point label is the state's class name, with the error code appended for a
        // failure, for example OrderFailState(100100).
        String className = nextState.getClass().getSimpleName();

        if (nextState instanceof OrderFailState) {
            Error error = transaction.getError();
            if (error != null) {
                className += ("(" + error.getCode() + ")");
            }
        }

        OrderState finalNextState = nextState;
        BreakPoint.checkContinue(className, isSkipBreakPoint(nextState), new BreakPoint.BreakPointHandler() {
            @Override
            public void onReleased(Error breakError) {
                OrderState nextState = finalNextState;
                // A break error overrides the planned state: the transaction becomes Canceled and
                // goes to OrderCompleteState instead.
                if (breakError != null) {
                    transaction.setError(breakError);
                    transaction.setState(Transaction.State.Canceled);
                    nextState = new OrderCompleteState();
                }

                processOrderState(nextState);

                // States call setOrderState from inside process, so this check can run in nested
                // calls. Clearing processCallback after the first call keeps the caller from being
                // notified twice: OrderFailState's nested complete step fires it, and the outer
                // check then finds null.
                if (isCompletedTransactionState(transaction)) {
                    if (processCallback != null) {

                        processCallback.onCompleted(transaction);
                        processCallback = null;
                    }
                }
            }
        });
    }

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }
}
