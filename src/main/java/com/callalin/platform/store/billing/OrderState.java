package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.internal.Utility;

import java.util.function.Consumer;

/**
 * @hide
 * One step of an Order; process moves the order on with setOrderState.
 */
abstract class OrderState {
    abstract void process(Order order);

    /**
     * Posts request; the server's answer goes to then, and a refusal fails the order with its code
     * mapped to a store code.
     */
    @SuppressWarnings("unchecked")
    static <T extends NXToyResult> void post(Order order, NXToyRequest request, Consumer<T> then) {
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != 0) {
                fail(order, Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
            } else {
                then.accept((T) result);
            }
        });
    }

    static void fail(Order order, Error error) {
        order.getTransaction().setError(error);
        order.setOrderState(new OrderFailState());
    }
}
