package com.callalin.platform.store.vendor.interfaces;

/** A purchase the vendor holds. */
public interface PurchaseInterface {
    String getProductId();

    int getQuantity();

    /** The vendor's signed record of the purchase, which the server verifies. */
    String getPurchaseData();

    String getConsumeToken();

    /** What the app passed at purchase; empty for a purchase made outside the app. */
    String getDeveloperPayload();
}
