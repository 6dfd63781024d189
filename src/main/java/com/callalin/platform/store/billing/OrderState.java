package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.internal.Utility;

/**
 * @hide
 * One step of an Order; process moves the order on with setOrderState.
 */
abstract class OrderState {
    abstract void process(Order order);

    /** Fails the order with a server refusal, its code mapped to a store code. */
    static void fail(Order order, NXToyResult result) {
        fail(order, Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
    }

    static void fail(Order order, Error error) {
        order.getTransaction().setError(error);
        order.setOrderState(new OrderFailState());
    }
}
