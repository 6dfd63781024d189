package com.callalin.platform.store.vendor.interfaces;

/** A vendor that sells subscriptions. */
public interface VendorSubscriptionInterface {
    void querySubscriptionPurchase(VendorInterface.QueryPurchasesCallback callback);
}
