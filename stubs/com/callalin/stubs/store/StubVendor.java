/*
 * Stand-in for the store vendor (the device's app store billing client), store type "gps". It
 * answers unpaid: a purchase fails as unpaid unless a test's own call marks it paid. Only a test's
 * own call adds an owned purchase or subscription (a purchase marked paid is owned until consumed).
 * Products and prices are set through its own calls. It answers at once, on the calling thread.
 */
package com.callalin.stubs.store;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants.ErrorCode;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all store state in memory on the instance, keyed by product id, and talks to no store
 * service. A mark from markPaid is used up by the next purchase of that product, so each paid
 * purchase needs its own call. Queries hand out copies of the owned and subscription lists, but
 * getOwned returns the live list. consumePurchase looks only among owned purchases and removes the
 * match; acknowledgePurchase also looks among subscriptions and leaves everything as it was. A
 * product set with only a price reports 0 micros and a null currency code.
 */
public class StubVendor implements VendorInterface, VendorSubscriptionInterface {

    public static class Purchase implements PurchaseInterface {
        final String productId, payload, orderId, token;

        Purchase(String productId, String payload, int serial) {
            this.productId = productId;
            this.payload = payload == null ? "" : payload;
            this.orderId = "GPA." + serial;
            this.token = "token-" + serial;
        }

        @Override public String getProductId() { return productId; }
        @Override public int getQuantity() { return 1; }
        @Override public String getConsumeToken() { return token; }
        @Override public String getDeveloperPayload() { return payload; }

        /** The record the store signs: order, product, payload and token. */
        @Override
        public String getPurchaseData() {
            return new JSONObject(Map.of("orderId", orderId, "productId", productId,
                    "developerPayload", payload, "purchaseToken", token)).toString();
        }
    }

    public static class SubscriptionPurchase extends Purchase implements SubscriptionPurchaseInterface {
        SubscriptionPurchase(String productId, String payload, int serial) {
            super(productId, payload, serial);
        }

        @Override public String getOriginalId() { return orderId; }
    }

    private final Map<String, String> prices = new LinkedHashMap<>();
    private final Map<String, Long> micros = new LinkedHashMap<>();
    private final Map<String, String> currencies = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final List<Purchase> owned = new ArrayList<>();
    private final List<Purchase> subscriptions = new ArrayList<>();
    private ErrorCode serviceError;
    private int serial;
    /** What the last purchase and handleActivityResult were given. */
    public String lastCheatKey;
    public Object[] lastActivityResult;

    public void setProduct(String productId, String price) {
        prices.put(productId, price);
    }

    /** A product with its price also as an amount in micros and a currency code. */
    public void setProduct(String productId, String price, long priceAmountMicros, String currencyCode) {
        setProduct(productId, price);
        micros.put(productId, priceAmountMicros);
        currencies.put(productId, currencyCode);
    }

    /** The next purchase of productId is paid. */
    public void markPaid(String productId) {
        paid.add(productId);
    }

    /** Product queries answer this error (null: none), as when the store service is down. */
    public void setServiceError(ErrorCode error) {
        serviceError = error;
    }

    public Purchase addOwnedPurchase(String productId, String developerPayload) {
        Purchase purchase = new Purchase(productId, developerPayload, ++serial);
        owned.add(purchase);
        return purchase;
    }

    public void addOwnedSubscription(String productId, String developerPayload) {
        subscriptions.add(new SubscriptionPurchase(productId, developerPayload, ++serial));
    }

    public List<Purchase> getOwned() {
        return owned;
    }

    @Override
    public String getStoreType() {
        return "gps";
    }

    @Override
    public void checkPurchasableProduct(String productId, IABCheckPurchasableProductCallback callback) {
        if (serviceError != null)
            callback.onCheckPurchasableProductCompleted(null, serviceError);
        else if (!prices.containsKey(productId))
            callback.onCheckPurchasableProductCompleted(null, ErrorCode.BillingVendorItemUnavailableError);
        else
            callback.onCheckPurchasableProductCompleted(product(productId), null);
    }

    @Override
    public void requestProductDetails(List<String> productIds, RequestProductDetailsCallback callback) {
        if (serviceError != null) {
            callback.onCompleted(null, serviceError);
            return;
        }
        List<ProductInterface> found = new ArrayList<>();
        for (String id : productIds) {
            if (prices.containsKey(id)) found.add(product(id));
        }
        callback.onCompleted(found, null);
    }

    @Override
    public void purchaseProduct(Activity activity, String productId, String developerPayload, String cheatKey, IABPurchaseCallback callback) {
        lastCheatKey = cheatKey;
        if (!prices.containsKey(productId)) {
            callback.onFailed(ErrorCode.BillingVendorItemUnavailableError);
        } else if (!paid.remove(productId)) {
            callback.onFailed(ErrorCode.BillingVendorPaymentMethodError);
        } else {
            callback.onSuccess(addOwnedPurchase(productId, developerPayload));
        }
    }

    @Override
    public void queryPurchases(QueryPurchasesCallback callback) {
        callback.onCompleted(new ArrayList<>(owned));
    }

    @Override
    public void querySubscriptionPurchase(QueryPurchasesCallback callback) {
        callback.onCompleted(new ArrayList<>(subscriptions));
    }

    @Override
    public void acknowledgePurchase(String consumeToken, ConsumeCallback callback) {
        callback.onCompleted(find(consumeToken, true) == null ? ErrorCode.BillingVendorItemNotOwned : null);
    }

    @Override
    public void consumePurchase(String consumeToken, ConsumeCallback callback) {
        Purchase purchase = find(consumeToken, false);
        owned.remove(purchase);
        callback.onCompleted(purchase == null ? ErrorCode.BillingVendorItemNotOwned : null);
    }

    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        return developerPayload == null || developerPayload.isEmpty() ? null : developerPayload;
    }

    @Override
    public boolean isPromotionPurchase(PurchaseInterface purchase) {
        return purchase.getDeveloperPayload().isEmpty();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        lastActivityResult = new Object[]{requestCode, resultCode, data};
    }

    private Purchase find(String token, boolean withSubscriptions) {
        List<Purchase> all = new ArrayList<>(owned);
        if (withSubscriptions) all.addAll(subscriptions);
        for (Purchase purchase : all) {
            if (purchase.token.equals(token)) return purchase;
        }
        return null;
    }

    private ProductInterface product(String productId) {
        String price = prices.get(productId);
        return new ProductInterface() {
            @Override public String getProductId() { return productId; }
            @Override public String getPrice() { return price; }
            @Override public long getPriceAmountMicros() { return micros.getOrDefault(productId, 0L); }
            @Override public String getPriceCurrencyCode() { return currencies.get(productId); }
        };
    }
}
