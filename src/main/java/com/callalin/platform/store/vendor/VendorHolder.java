package com.callalin.platform.store.vendor;

import com.callalin.platform.store.vendor.interfaces.VendorInterface;

/**
 * The store vendor the app hands to billing.
 */
public class VendorHolder {
    private static VendorInterface vendor;

    public static VendorInterface get() {
        return vendor;
    }

    public static void set(VendorInterface vendorInterface) {
        vendor = vendorInterface;
    }
}
