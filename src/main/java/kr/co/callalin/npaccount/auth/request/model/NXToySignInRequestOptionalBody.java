package kr.co.callalin.npaccount.auth.request.model;

/** The provider's part of a sign-in body: the id the user typed for the provider. */
public class NXToySignInRequestOptionalBody {
    public final String providerId;

    public NXToySignInRequestOptionalBody(String providerId) {
        this.providerId = providerId;
    }
}
