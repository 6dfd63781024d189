package com.callalin.platform.store.vendor.interfaces;

/** A product as the vendor describes it. */
public interface ProductInterface {
    String getProductId();

    /** The formatted price. */
    String getPrice();
}
