/*
 * Holds the data and current state of one purchase while it is restored or processed, plus the
 * ordered history of every state it has been given. Getters are public, while setters are
 * package-private and return this. Only code in this package can build a transaction, usually as a
 * chain of setters after the state constructor. The meta, service payload and stamp parameters are
 * never null after construction, because their setters swap null for an empty JSONObject.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {
    public enum Type {
        Inapp,
        Subscription
    }

    /**
     * Each state carries a fixed numeric code, and stateTransitions stores these codes rather than
     * ordinals, so reordering the constants does not change the recorded history.
     */
    public enum State {
        Initialized(0),
        PromotionInitialized(2),
        RecoverInitialized(3),
        VendorChecked(5),
        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Canceled(93),
        Failed(99);
        private final int value;

        public int getValue() {
            return value;
        }

        State(int value) {
            this.value = value;
        }
    }

    /**
     * The transient keyword excludes these two fields from Java serialization; no other field is
     * marked.
     */
    private transient JSONObject meta;
    private transient JSONObject servicePayload;
    private String consumeToken;
    private String purchaseData;
    private String payload;
    private JSONObject stampParameters;

    private String encryptedUserId;

    private Error error;
    private State state;
    /**
     * Codes of every state passed to setState, in call order, including the initial one; it is
     * never cleared.
     */
    private ArrayList<Integer> stateTransitions;

    private String productId;
    private int quantity;

    private Type productType;

    private String userId;
    private String stampId;
    private String stampToken;
    private String originalId;

    @Nullable private String inflowTransactionId;
    @Nullable private String inflowPath;

    /**
     * The direct assignment is followed by setState so that the initial state is recorded once in
     * stateTransitions. The three setter calls with null install empty JSON objects. Example: new
     * Transaction(VendorPurchased) followed by setState(Purchased) leaves the history as [15, 20].
     */
    Transaction(State state) {
        this.state = state;
        this.setMeta(null);
        this.setServicePayload(null);
        this.setStampParameters(null);
        this.setState(state);
    }

    public String getConsumeToken() {
        return consumeToken;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public Error getError() {
        return error;
    }

    public @Nullable String getInflowPath() {
        return inflowPath;
    }

    public @Nullable String getInflowTransactionId() {
        return inflowTransactionId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public Type getProductType() {
        return productType;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public int getQuantity() {
        return quantity;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }
    /**
     * Cannot hit a null payload, since the field is always at least an empty object, which prints
     * as {}.
     */
    public String getServicePayloadString() {
        return servicePayload.toString();
    }

    public String getStampId() {
        return stampId;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public String getStampToken() {
        return stampToken;
    }

    public State getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    Transaction setConsumeToken(String consumeToken) {
        this.consumeToken = consumeToken;
        return this;
    }

    Transaction setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
        return this;
    }

    /**
     * Builds the Error from a code, while the overload below stores a ready Error; either one
     * replaces any earlier error.
     */
    Transaction setError(Constants.ErrorCode errorCode) {
        this.error = Error.createError(errorCode);
        return this;
    }

    Transaction setError(Error error) {
        this.error = error;
        return this;
    }

    Transaction setInflowPath(@Nullable String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    Transaction setInflowTransactionId(@Nullable String inflowTransactionId) {
        this.inflowTransactionId = inflowTransactionId;
        return this;
    }

    Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        if (null == this.meta) {
            this.meta = new JSONObject();
        }
        return this;
    }

    Transaction setOriginalId(String originalId) {
        this.originalId = originalId;
        return this;
    }

    Transaction setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    Transaction setProductType(Type productType) {
        this.productType = productType;
        return this;
    }

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    Transaction setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (null == this.servicePayload) {
            this.servicePayload = new JSONObject();
        }
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (null == this.stampParameters) {
            this.stampParameters = new JSONObject();
        }
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    /**
     * Appends on every call, even when the state does not change, so setting Purchased twice
     * records 20 twice.
     */
    Transaction setState(State state) {
        this.state = state;
        if (null == stateTransitions) {
            stateTransitions = new ArrayList<>();
        }
        stateTransitions.add(state.getValue());
        return this;
    }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return Transaction.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }
}
