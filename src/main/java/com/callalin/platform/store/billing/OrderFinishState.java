/*
 * Closes a verified transaction by sending its stamp token to the server in an NXPFinishRequest. A
 * missing token or a failed request leads to OrderFailState with the error attached. Success marks
 * the transaction Finished and moves to OrderCompleteState, which lets Order report the result.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXPFinishRequest;
import com.callalin.platform.store.internal.Utility;

/**
 * @hide
 */
public class OrderFinishState extends OrderState {
    @Override
    void process(Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.dd("[Billing#" + order.getLoggerSerialNumber() + "]");

        String stampToken = transaction.getStampToken();
        // Repeats the token check in Billing.finish but with ParameterInvalidError, using its
        // message as both text and detail.
        if(Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            order.setOrderState(new OrderFailState());
            ToyLog.e("Parameter is invalid. stampToken:" + stampToken);
            return;
        }

        NXPFinishRequest nxpFinishRequest = new NXPFinishRequest(stampToken);

        NXToyRequestPostman.getInstance().postRequest(nxpFinishRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                Transaction transaction = order.getTransaction();

                // The server error code is converted to a store code through Utility before the
                // Error is built; the server's text and detail are kept.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // The state must be Finished before setOrderState, because Order checks it right
                // after the next state runs.
                transaction.setState(Transaction.State.Finished);
                order.setOrderState(new OrderCompleteState());
            }
        });
    }
}
