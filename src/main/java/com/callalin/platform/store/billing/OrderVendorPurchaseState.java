/*
 * Launches the vendor's purchase flow from the order's activity and records the vendor's answer on
 * the transaction. On success it copies quantity, purchase data and consume token, and types the
 * product by whether the purchase is a subscription. It then routes the order to the server's
 * verify step, or, for a subscription, to the link step.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

/**
 * @hide
 * Buys the product at the vendor with the stamp id as developer payload (VendorPurchased). A user
 * cancel ends Canceled; any other vendor error fails the order.
 */
class OrderVendorPurchaseState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        VendorHolder.get().purchaseProduct(order.getActivity(), transaction.getProductId(), transaction.getStampId(), null, new VendorInterface.IABPurchaseCallback() {
            @Override
            public void onFailed(Constants.ErrorCode error) {
                if (error == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                    // A user cancel is not a failure: the error is recorded, the state set to
                    // Canceled, and the order goes straight to completion.
                    transaction.setError(error).setState(Transaction.State.Canceled);
                    order.setOrderState(new OrderCompleteState());
                } else {
                    fail(order, Error.createError(error));
                }
            }

            @Override
            public void onSuccess(PurchaseInterface purchase) {
                // Subscription or in-app is decided by the purchase object's runtime type, not by
                // the product id.
                boolean subscription = purchase instanceof SubscriptionPurchaseInterface;
                transaction.setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setProductType(subscription ? Transaction.Type.Subscription : Transaction.Type.Inapp)
                        .setState(Transaction.State.VendorPurchased);
                if (subscription) {
                    // The link request sends this original id to the server.
                    transaction.setOriginalId(((SubscriptionPurchaseInterface) purchase).getOriginalId());
                    order.setOrderState(new OrderSubscriptionLinkState());
                } else {
                    order.setOrderState(new OrderPurchaseState());
                }
            }
        });
    }
}
