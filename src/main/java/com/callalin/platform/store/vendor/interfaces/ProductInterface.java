package com.callalin.platform.store.vendor.interfaces;

/** A product as the vendor describes it. */
public interface ProductInterface {
    String getProductId();

    /** The formatted price. */
    String getPrice();

    /** The price in millionths of the currency unit. */
    long getPriceAmountMicros();

    /** The ISO 4217 code of the price's currency. */
    String getPriceCurrencyCode();
}
