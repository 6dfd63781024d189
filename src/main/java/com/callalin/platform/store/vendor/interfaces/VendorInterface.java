package com.callalin.platform.store.vendor.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * A store vendor. Every callback gets a null error on success.
 */
public interface VendorInterface {
    interface IABCheckPurchasableProductCallback {
        void onCheckPurchasableProductCompleted(ProductInterface productDetails, Constants.ErrorCode error);
    }

    interface IABPurchaseCallback {
        void onFailed(Constants.ErrorCode error);

        void onSuccess(PurchaseInterface data);
    }

    interface RequestProductDetailsCallback {
        void onCompleted(List<ProductInterface> list, Constants.ErrorCode error);
    }

    interface QueryPurchasesCallback {
        void onCompleted(List<PurchaseInterface> purchases);
    }

    interface ConsumeCallback {
        void onCompleted(Constants.ErrorCode error);
    }

    /** "gps" for the Android store. */
    String getStoreType();

    void checkPurchasableProduct(String productId, IABCheckPurchasableProductCallback callback);

    void requestProductDetails(List<String> productIds, RequestProductDetailsCallback callback);

    void purchaseProduct(Activity activity, String productId, String developerPayload, String cheatKey, IABPurchaseCallback callback);

    /** The in-app purchases the vendor still holds. */
    void queryPurchases(QueryPurchasesCallback callback);

    /** Confirms the purchase to the store, which then keeps it. */
    void acknowledgePurchase(String consumeToken, ConsumeCallback callback);

    /** Uses the purchase up, so the product can be bought again. */
    void consumePurchase(String consumeToken, ConsumeCallback callback);

    String getStampIdFromDeveloperPayload(String developerPayload);

    /** Whether the purchase was made outside the app, with no stamp. */
    boolean isPromotionPurchase(PurchaseInterface purchase);

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
