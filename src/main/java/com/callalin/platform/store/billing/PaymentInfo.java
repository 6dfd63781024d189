package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A class contains the params for in-app purchase.
 */
public class PaymentInfo {
    /**
     * productId and userId are set by the constructor. The setters can overwrite them, and no
     * field is checked for null or empty values.
     */
    private String productId;
    private String userId;

    /**
     * meta and servicePayload keep the reference passed in without copying it, so later changes to
     * the JSONObject are seen here. toString never prints their contents.
     */
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    private boolean isServerless;

    /**
     * The inflow fields start null and stay null unless set. Their getters can return null.
     */
    private @Nullable String inflowTransactionId;
    private @Nullable String inflowPath;

    /**
     * Only productId and userId are filled here. All other fields stay null, and isServerless
     * stays false, until their setters are called.
     */
    public PaymentInfo(String productId, String userId) {
        this.productId = productId;
        this.userId = userId;
    }

    /**
     * Return a id of character that purchases the item.
     *
     * @return a id of character
     */
    public String getCharacterId() { return characterId; }

    public @Nullable String getInflowPath() {
        return this.inflowPath;
    }

    public @Nullable String getInflowTransactionId() {
        return this.inflowTransactionId;
    }

    /**
     * Return a id of item.
     *
     * @return a id of item
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Return a meta data
     *
     *@return a meta data
     */
    public JSONObject getMeta() { return meta; }

    /**
     * Return a product id
     *
     * @return a product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Return a service payload
     *
     * @return a service payload
     */
    public JSONObject getServicePayload() { return servicePayload; }

    /**
     * Return a id of user
     *
     * @return a id of user
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Check if this object is serverless
     *
     * @return serverless check
     */
    public boolean isServerless() {
        return isServerless;
    }

    /**
     * Set a id of character that purchases an item.
     *
     * @param characterId a id of character
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setCharacterId(String characterId) {
        // Every setter returns this, so calls can be chained on one instance.
        this.characterId = characterId;
        return this;
    }

    public PaymentInfo setInflowPath(@Nullable String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    public PaymentInfo setInflowTransactionId(@Nullable String inflowTransactionId) {
        this.inflowTransactionId = inflowTransactionId;
        return this;
    }

    /**
     * set serverless
     *
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setIsServerless(boolean isServerless) {
        // Stays false unless this is called.
        this.isServerless = isServerless;
        return this;
    }

    /**
     * Set a id of item.
     *
     * @param itemId a id of item
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    /**
     * Set a meta data.
     *
     * @param meta a meta data
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    /**
     * Set a product id of item.
     *
     * @param productId a product id of item
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * Set a service pay load.
     *
     * @param servicePayload a service pay load
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    /**
     * Set a id of user that pays an item.
     *
     * @param userId a id of user.
     * @return this {@link PaymentInfo} object
     */
    public PaymentInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * meta and servicePayload are printed as the literal "hidden". Every other field is printed as
     * is, and null values appear as "null".
     */
    @NonNull
    @Override
    public String toString() {
        // meta and servicePayload are not written out
        return "productId:" + productId +
               ", userId:" + userId +
               ", meta:hidden" +
               ", servicePayload:hidden" +
               ", itemId:" + itemId +
               ", characterId:" + characterId +
               ", isServerless:" + isServerless +
               ", inflowPath:" + inflowPath +
               ", inflowTransactionId:" + inflowTransactionId;
    }
}
