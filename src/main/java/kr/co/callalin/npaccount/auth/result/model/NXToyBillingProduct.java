package kr.co.callalin.npaccount.auth.result.model;

/** A store product's id and price (in millionths of the currency unit). */
public class NXToyBillingProduct {
    public String productId;
    public long priceAmountMicros;
    public String priceCurrencyCode;
}
