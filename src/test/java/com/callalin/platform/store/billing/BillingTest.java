/*
 * Drives the public Billing calls under Robolectric with PlatformServer and a StubVendor. Before
 * each test, a StubVendor selling gem is installed through VendorHolder and a resumed activity is
 * built. Asynchronous answers go into an AtomicReference that await fills by idling the main
 * looper. requestProducts and simulatePayment are read right after the call, so the test relies on
 * them answering before they return.
 */
package com.callalin.platform.store.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.callalin.npaccount.MainLooper;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.platform.store.billing.Transaction.State;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.stubs.server.BillingStub;
import com.callalin.stubs.server.PlatformServer;
import com.callalin.stubs.store.StubVendor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** One test a job of Billing, with the SDK started by the test application and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * JUnit makes a new instance per test, so each test has its own user and sees no stamps from
     * another test.
     */
    private final String user = "user-" + UUID.randomUUID();
    private StubVendor vendor;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        vendor = new StubVendor();
        vendor.setProduct("gem", "$0.99");
        VendorHolder.set(vendor);
        // setup() takes the activity to resumed and visible.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper until ref is filled, for up to MainLooper's ten seconds, and gives
     * null if nothing came. It is package-private so OrderRulesTest can reuse it.
     */
    static <T> T await(AtomicReference<T> ref) {
        MainLooper.waitUntil(() -> ref.get() != null);
        return ref.get();
    }

    private Transaction pay(PaymentInfo info) {
        AtomicReference<Transaction> done = new AtomicReference<>();
        Billing.requestPayment(info, activity, done::set);
        return await(done);
    }

    private Transaction finish(String stampToken) {
        AtomicReference<Transaction> done = new AtomicReference<>();
        Billing.finish(stampToken, done::set);
        return await(done);
    }

    @Test
    public void requestProductsListsEachAskedIdOnceOrTheVendorError() {
        vendor.setProduct("pass", "$4.99");
        List<String> seen = new ArrayList<>();
        // The asked ids are trimmed, the blank one is dropped and the repeated gem is asked once.
        // gone is unknown to the vendor and comes back with a null price.
        Billing.requestProducts(Arrays.asList("gem", " pass ", "gem", " ", "gone"), (products, error) -> {
            for (Product p : products) seen.add(p.getProductId() + "=" + p.getPrice());
        });
        // Sorted so the check does not depend on the order in which products arrive.
        seen.sort(null);
        assertEquals(List.of("gem=$0.99", "gone=null", "pass=$4.99"), seen);

        vendor.setServiceError(Constants.ErrorCode.BillingVendorServiceUnavailableError);
        AtomicReference<Error> failed = new AtomicReference<>();
        Billing.requestProducts(List.of("gem"), (products, error) -> {
            assertTrue(products.isEmpty());
            failed.set(error);
        });
        // Read without awaiting, because the callback has already run when requestProducts
        // returns.
        assertEquals(100301, failed.get().getCode());
    }

    private Object purchasable(String country, String productId) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Stores the item, or the error when there is none, so one reference serves both outcomes.
        Billing.checkPurchasableItem(user, country, productId, (item, error) -> answer.set(item != null ? item : error));
        return await(answer);
    }

    @Test
    public void checkPurchasableItemAnswersFromTheServer() throws Exception {
        // gem is sold only in KR, so KR answers purchasable, US does not, and an unknown product
        // gives an error.
        BillingStub.sellIn("gem", "KR");
        assertTrue(((StoreItem) purchasable("KR", "gem")).isPurchasable());
        assertFalse(((StoreItem) purchasable("US", "gem")).isPurchasable());
        assertEquals(24708, ((Error) purchasable("KR", "unknown")).getCode());
    }

    @Test
    public void requestPaymentCompletesWhenPaidAndFailsUnpaidOrRefused() throws Exception {
        // markPaid covers one payment: the next request below, made without it, fails at the
        // vendor.
        vendor.markPaid("gem");
        Transaction paid = pay(new PaymentInfo("gem", user).setItemId("sword"));
        assertEquals(State.PaymentCompleted, paid.getState());
        // Every step, in Transaction.State's order.
        assertTrue(paid.toString().contains("\"stateTransitions\":[0,5,10,15,20,29,30,31,35]"));
        assertNull(paid.getError());
        assertNotNull(paid.getStampId());
        assertNotNull(paid.getStampToken());
        // The purchase no longer sits in the vendor's owned list.
        assertTrue(vendor.getOwned().isEmpty());
        // The dialog shown during payment is closed by the time the payment completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AtomicReference<Transaction> unpaid = new AtomicReference<>();
        Billing.requestPayment("gem", user, null, activity, unpaid::set);
        assertEquals(State.Failed, await(unpaid).getState());
        assertEquals(Constants.ErrorCode.BillingVendorPaymentMethodError.getValue(), unpaid.get().getError().getCode());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AtomicReference<Transaction> refused = new AtomicReference<>();
        // An empty user id with a JSON object fails with its own code, not the vendor's payment
        // method error.
        Billing.requestPayment("gem", "", null, new JSONObject(), activity, refused::set);
        assertEquals(State.Failed, await(refused).getState());
        assertEquals(28001, refused.get().getError().getCode());

        // An error takes the bar down; a serverless success leaves it up until finish.
        assertEquals(State.Failed, pay(new PaymentInfo("gem", user).setIsServerless(true)).getState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        vendor.markPaid("gem");
        Transaction serverless = pay(new PaymentInfo("gem", user).setIsServerless(true));
        assertEquals(State.PaymentCompleted, serverless.getState());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Finishing with the serverless transaction's stamp token ends it as Finished, and only
        // then is the dialog taken down.
        assertEquals(State.Finished, finish(serverless.getStampToken()).getState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishClosesAStampOnce() throws Exception {
        // Puts an undelivered stamp with its token on the server for this user.
        BillingStub.addUndelivered(user, "stamp-" + user, "token-" + user, "gem");
        Transaction finished = finish("token-" + user);
        assertEquals(State.Finished, finished.getState());
        assertNull(finished.getError());
        // A second finish with the same token fails, because a stamp closes only once.
        assertEquals(29049, finish("token-" + user).getError().getCode());
        assertEquals(Constants.ErrorCode.BillingParameterInvalidError.getValue(), finish("").getError().getCode());
    }

    @Test
    public void restoreCompletesHeldPurchasesThenReturnsUndeliveredStampsAndSubscriptions() throws Exception {
        vendor.markPaid("gem");
        Transaction paid = pay(new PaymentInfo("gem", user).setItemId("sword").setServicePayload(new JSONObject().put("k", "v")));
        // A server-issued stamp that the vendor still holds as an owned purchase, for restore to
        // complete.
        String held = BillingStub.issue(user, "gem");
        vendor.addOwnedPurchase("gem", held);
        // A stamp for a product outside the restore set, so it is left out of the results.
        BillingStub.addUndelivered(user, "other-" + user, "t-" + user, "other");
        vendor.addOwnedSubscription("pass", BillingStub.issue(user, "pass"));

        AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        Billing.restore(activity, new RestoreInfo(user, null, null, null), false, Set.of("gem", "pass"), restored::set);
        List<Transaction> list = await(restored);

        // The paid stamp comes first, then the held purchase, then the subscription; the other
        // stamp was filtered out.
        assertEquals(3, list.size());
        assertEquals(paid.getStampId(), list.get(0).getStampId());
        assertEquals("v", list.get(0).getServicePayload().optString("k"));
        assertEquals("sword", list.get(0).getStampParameters().optString("item_id"));
        assertEquals(held, list.get(1).getStampId());
        // The held purchase has been taken off the vendor's owned list.
        assertTrue(vendor.getOwned().isEmpty());
        Transaction subscription = list.get(2);
        assertEquals(Transaction.Type.Subscription, subscription.getProductType());
        assertEquals(user, subscription.getUserId());
        for (Transaction t : list) assertEquals(State.PaymentCompleted, t.getState());
    }

    @Test
    public void simulatePaymentGoesThroughTheVendorAlone() throws Exception {
        AtomicReference<Transaction> unpaid = new AtomicReference<>();
        // Without markPaid the vendor fails the purchase before the call returns, and no cheat key
        // is sent.
        Billing.simulatePayment(activity, "gem", false, unpaid::set);
        assertEquals(State.Failed, unpaid.get().getState());
        assertNull(vendor.lastCheatKey);

        vendor.markPaid("gem");
        AtomicReference<Transaction> promo = new AtomicReference<>();
        // With promo on, the transaction stops at Initialized and carries the vendor's purchase
        // data and consume token.
        Billing.simulatePayment(activity, "gem", true, promo::set);
        assertEquals(State.Initialized, promo.get().getState());
        assertNotNull(promo.get().getPurchaseData());
        assertNotNull(promo.get().getConsumeToken());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = NXPApplicationConfigManager.getInstance().getCryptoKey("COMMON");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // lastCheatKey is hex of AES-CBC output. Decrypting it with the COMMON key and a zero IV
        // gives the promo label, so the vendor received it encrypted.
        assertEquals("store.billing.simulate.promo", new String(cipher.doFinal(HexFormat.of().parseHex(vendor.lastCheatKey))));
    }

    @Test
    public void handleActivityResultReachesTheVendor() {
        Intent data = new Intent("result");
        Billing.handleActivityResult(7, Activity.RESULT_OK, data);
        // The request code, result code and intent reach the vendor unchanged.
        assertArrayEquals(new Object[]{7, Activity.RESULT_OK, data}, vendor.lastActivityResult);
    }
}
