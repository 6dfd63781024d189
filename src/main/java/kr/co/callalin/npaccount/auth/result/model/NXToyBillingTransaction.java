package kr.co.callalin.npaccount.auth.result.model;

/** One completed purchase: the product and the stamp it was issued under. */
public class NXToyBillingTransaction {
    public String productId;
    public String stampId;
}
