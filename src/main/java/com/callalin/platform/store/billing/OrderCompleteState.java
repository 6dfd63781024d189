/*
 * Ends the state chain by only logging the order's serial number, without scheduling another
 * state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * @hide
 */
class OrderCompleteState extends OrderState {

    @Override
    void process(Order order) {

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "]");
    }
}
