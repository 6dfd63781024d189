package com.callalin.platform.store.billing;

import com.callalin.platform.store.vendor.interfaces.ProductInterface;

/**
 * A product as the vendor describes it; one the vendor lacks carries its id alone.
 */
public class Product {
    private final String productId;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    Product(String productId) {
        this.productId = productId;
    }

    Product(ProductInterface productDetails) {
        this(productDetails.getProductId());
        this.price = productDetails.getPrice();
        this.priceAmountMicros = productDetails.getPriceAmountMicros();
        this.priceCurrencyCode = productDetails.getPriceCurrencyCode();
    }

    public String getProductId() {
        return productId;
    }

    /** The vendor's formatted price; null for a product the vendor lacks. */
    public String getPrice() {
        return price;
    }

    /** The price in millionths of the currency unit; 0 for a product the vendor lacks. */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /** The price's currency code; null for a product the vendor lacks. */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
