/*
 * Checks with the vendor that the product can be bought, then asks the server for a stamp and
 * moves the order on. Subclasses swap the stamp request, the state set on success and the next
 * state through the three hooks, keeping this two-step order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.request.NXToyIssueStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;
import com.callalin.platform.store.vendor.VendorHolder;

/**
 * @hide
 * Asks the vendor for the product (VendorChecked), then the server for a stamp (Issued).
 */
class OrderVendorCheckState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        VendorHolder.get().checkPurchasableProduct(transaction.getProductId(), (productDetails, error) -> {
            // A null product with no error still fails, as UnknownError.
            if (error != null || productDetails == null) {
                fail(order, Error.createError(error != null ? error : Constants.ErrorCode.UnknownError));
                return;
            }
            // Set before the server call, so a refused stamp request leaves the transaction at
            // VendorChecked with its error set.
            transaction.setState(Transaction.State.VendorChecked);

            post(order, stampRequest(transaction), (NXToyStampResult stamp) -> {
                // The stamp id kept here is what the purchase and consume steps later send.
                transaction.setStampId(stamp.stamp_id)
                        .setStampToken(stamp.stamp_token)
                        .setState(stampedState());
                order.setOrderState(nextState());
            });
        });
    }

    NXToyRequest stampRequest(Transaction transaction) {
        return new NXToyIssueStampRequest(transaction);
    }

    Transaction.State stampedState() {
        return Transaction.State.Issued;
    }

    OrderState nextState() {
        return new OrderVendorPurchaseState();
    }
}
