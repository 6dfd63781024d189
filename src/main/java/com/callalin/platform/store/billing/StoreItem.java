package com.callalin.platform.store.billing;

/**
 * The server's answer whether a product can be bought for a user and country.
 */
public class StoreItem {
    private final String productId;
    private final boolean isPurchasable;

    StoreItem(String productId, boolean isPurchasable) {
        this.productId = productId;
        this.isPurchasable = isPurchasable;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isPurchasable() {
        return isPurchasable;
    }
}
