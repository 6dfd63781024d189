package com.callalin.platform.store.vendor.interfaces;

public interface SubscriptionPurchaseInterface extends PurchaseInterface {
    /** The id of the subscription's first purchase, kept across renewals. */
    String getOriginalId();
}
