/*
 * Sends analytics and marketing events to a list of providers through one static entry point. A
 * static initializer asks to be called back at application start, and that callback runs
 * initializeEventKeys on the main thread. There, a server request loads the event keys into
 * NXPEventKeysKeyLoader and builds the providers. Until that request succeeds, isInitialized stays
 * false. Meanwhile, trackingEvent calls are queued in two parallel lists and the latest deep-link
 * intent is held in deeplinkIntent. Both are replayed once initialization finishes. Purchase
 * histories are stored per user in the common preferences so that only a user's first purchase
 * produces a "1stPurchase" event.
 */
package kr.co.callalin.npaccount.eventkeys;

import static com.callalin.core.preference.NXToyCommonPreferenceController.getInstance;
import static com.callalin.core.requestpostman.constants.NXToyErrorCode.SUCCESS;
import static com.callalin.core.toylog.ToyLog.dd;
import static com.callalin.core.util.NXStringUtil.isNotNull;
import static com.callalin.core.util.NXStringUtil.isNull;
import static com.callalin.core.util.NXStringUtil.isNullOrEmpty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXPackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProvider;
import kr.co.callalin.npaccount.eventkeys.providers.NXPEventKeysProviders;
import kr.co.callalin.npaccount.eventkeys.request.NXPEventKeysInfoRequest;
import kr.co.callalin.npaccount.eventkeys.request.NXPPurchaseHistoriesRequest;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

public final class NXPEventKeys {

    /**
     * Holds the last deep-link intent seen before initialization, replayed by initializeEventKeys.
     */
    public static Intent deeplinkIntent;

    private static boolean isInitialized;
    /**
     * Stays empty until the info request succeeds, so the provider loops do nothing before then.
     */
    private static ArrayList<NXPEventKeysProvider> providers = new ArrayList<>();

    /**
     * Kept parallel with stackedParameters: entry i of one belongs with entry i of the other.
     */
    private static ArrayList<String> stackedEvent;
    private static ArrayList<Map<String, Object>> stackedParameters;

    private static String userId;

    /**
     * Runs once the application is up, and moves initialization onto the main thread.
     */
    private static final NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = app -> runOnUiThread(() -> initializeEventKeys(app.getApplicationContext()));
    private static NXPActivityLifecycleCallbackAdapter lifecycleCallbackAdapter = new NXPActivityLifecycleCallbackAdapter() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Before initialization the intent is only stored, and a later activity's intent
            // replaces an earlier one.
            if (!isInitialized) {
                deeplinkIntent = activity.getIntent();
                return;
            }
            deepLink(activity.getIntent());
        }
    };

    static {
        // Registering here means any first use of the class sets up initialization.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    private NXPEventKeys() {
    }

    public static void deepLink(final Intent intent) {
        if (!isInitialized) {
            deeplinkIntent = intent;
            return;
        }

        for (final NXPEventKeysProvider provider: providers) {
            provider.deepLink(intent);
        }
    }

    /**
     * Falls back in order: the user ID set through setUserID, then the advertising ID from
     * preferences, then the literal "android_id".
     */
    public static String getUserIdentifier() {
        if (isNotNull(userId)) {
            return userId;
        }

        final String advertisingId = getInstance().getAdvertisingId();
        return isNotNull(advertisingId) ? advertisingId : "android_id";
    }

    private static void initializeEventKeys(final Context context) {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifecycleCallbackAdapter);
        // The application id is stored before the request is sent.
        getInstance().setAppId(NXPackageUtil.getApplicationId(context));

        final NXPEventKeysInfoRequest request = new NXPEventKeysInfoRequest();
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            // On failure isInitialized stays false, so later events keep being queued.
            if (result.errorCode != SUCCESS.getCode()) {
                providers.clear();

                ToyLog.d("initializeEventKeys getEventInfo failed : errorCode is " + result.errorCode);

                return;
            }

            final NXPEventKeysInfoResult eventKeysInfoResult = (NXPEventKeysInfoResult) result;
            final NXPEventKeysKeyLoader loader = NXPEventKeysKeyLoader.getDefaultInstance();
            // The keys are copied into a new list, so the loader does not share the result's list.
            loader.setEventKeys(new ArrayList<>(eventKeysInfoResult.result.eventKeys));
            loader.setMarketingTool(eventKeysInfoResult.result.marketingTool);

            providers = NXPEventKeysProviders.getProviders(context);

            for (final NXPEventKeysProvider provider: providers) {
                provider.initializeEventKeys(context);
            }

            // The flag must be set before the calls below, or setUserID, deepLink and
            // trackingEvent would queue or store again instead of reaching the new providers.
            isInitialized = true;
            setUserID(getUserIdentifier());
            deepLink(deeplinkIntent);
            // Queued events are replayed before AppLaunch, so they are sent ahead of it.
            sendStackedEvents();

            final boolean isNotificationActive = NotificationManagerCompat.from(context).areNotificationsEnabled();

            final HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
            parameters.put("apppushflag", Boolean.toString(isNotificationActive));
            trackingEvent("AppLaunch", parameters);
        });
    }

    /**
     * True while the stored history count for this user is zero, including before any history
     * request has answered.
     */
    private static boolean isFirstPurchase(final String userId) {
        return getInstance().getPurchaseHistories(userId) == 0;
    }

    private static void pushEventToStack(final String eventTitle, final Map<String, Object> parameters) {
        if (stackedEvent == null) {
            stackedEvent = new ArrayList<>();
        }

        if (stackedParameters == null) {
            stackedParameters = new ArrayList<>();
        }

        stackedEvent.add(eventTitle);
        stackedParameters.add(parameters);
    }

    /**
     * Runs the task right away on the main thread, otherwise posts it to the main looper.
     */
    private static void runOnUiThread(final Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }
        else {
            handler.post(runnable);
        }
    }

    private static void sendPurchaseHistoriesRequest(final String userId) {
        final NXPPurchaseHistoriesRequest request = new NXPPurchaseHistoriesRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != SUCCESS.getCode()) {
                ToyLog.d("get purchase histories failed : " + result.errorText + " (" + result.errorCode + ")");

                return;
            }

            final NXPEventKeysPurchaseHistoriesResult purchaseHistoriesResult = (NXPEventKeysPurchaseHistoriesResult) result;
            // Only the number of histories is kept, not their contents.
            getInstance().setPurchaseHistories(userId, purchaseHistoriesResult.histories.size());
        });
    }

    private static void sendStackedEvents() {
        if (stackedEvent == null || stackedEvent.size() == 0) {
            return;
        }

        for (int index = 0; index < stackedEvent.size(); index++) {
            trackingEvent(stackedEvent.get(index), stackedParameters.get(index));
        }
    }

    /**
     * A request is sent only while the stored count is zero, so a user already known to have
     * purchases causes no network call.
     */
    public static void setPurchaseHistories(final String userId) {
        if (getInstance().getPurchaseHistories(userId) == 0) {
            sendPurchaseHistoriesRequest(userId);
        }
    }

    public static void setUserID(final String userId) {
        // The ID is left unchanged, and providers are not told.
        if (isNull(userId)) {
            dd("setUserID failed : userID is empty.");
            return;
        }
        NXPEventKeys.userId = userId;

        for (final NXPEventKeysProvider provider: providers) {
            provider.setUserID(userId);
        }
    }

    public static void trackingEvent(final String eventTitle) {
        // Queueing happens before the null check, so a null title is only rejected when the queue
        // is replayed.
        if (!isInitialized) {
            pushEventToStack(eventTitle, null);
            return;
        }

        if (isNull(eventTitle)) {
            dd("trackingEvent failed : eventTitle is empty.");
            return;
        }

        for (final NXPEventKeysProvider provider: providers) {
            provider.trackingEvent(eventTitle);
        }
    }

    /**
     * Only successful billing results with at least one transaction are used. Each transaction
     * starts its own product lookup, and the user ID and first-purchase check are read inside the
     * callback, when the lookup answers.
     */
    public static void trackingPurchaseEvent(@NonNull final Context context, final NXToyResult result) {
        if (result.errorCode != SUCCESS.getCode()) {
            return;
        }

        final NXToyBillingResult billingResult = (NXToyBillingResult) result;
        if (billingResult.result.billingTransactions == null || billingResult.result.billingTransactions.isEmpty()) {
            return;
        }

        for (final NXToyBillingTransaction transaction: billingResult.result.billingTransactions) {
            final List<String> productIdList = new ArrayList<>();

            productIdList.add(transaction.productId);

            // Captured per transaction so each callback reports its own stamp.
            final String stampId = transaction.stampId;

            NXPBilling.getInstance().requestProductsInSerialTask(context, productIdList, productsResult -> {
                if (productsResult.errorCode != SUCCESS.getCode()) {
                    return;
                }

                final NXToySession session = NXToySessionManager.getInstance().getSession();
                // A missing or empty session user ID is recorded under "0".
                final String userId = isNullOrEmpty(session.getUserId()) ? "0" : session.getUserId();
                if (!isFirstPurchase(userId)) {
                    return;
                }

                // Only the first returned product is used, the one for the single ID requested.
                final NXToyBillingProduct product = ((NXToyRequestProductsResult) productsResult).result.products.get(0);
                final String productId = product.productId;
                // Prices arrive in micros, so 1990000 becomes 1.99.
                final double amount = product.priceAmountMicros / 1000000d;
                final String currency = product.priceCurrencyCode;

                final HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("value", amount);
                parameters.put("currency", currency);
                parameters.put("itemid", productId);
                parameters.put("stampid", stampId);

                dd("EventKeys - purchase parameters : " + parameters);

                trackingEvent("1stPurchase", parameters);

                // Marks the user as having one purchase, so later purchases fail isFirstPurchase
                // and send nothing.
                getInstance().setPurchaseHistories(userId, 1);
            });
        }
    }

    public static void trackingEvent(final String eventTitle, final Map<String, Object> parameters) {
        if (!isInitialized) {
            pushEventToStack(eventTitle, parameters);
            return;
        }

        if (isNull(eventTitle)) {
            dd("trackingEvent failed : eventTitle is empty.");
            return;
        }

        if (parameters != null) {
            for (final NXPEventKeysProvider provider: providers) {
                // Each provider gets its own copy of the map.
                provider.trackingEvent(eventTitle, new HashMap<>(parameters));
            }

            return;
        }

        // A null map falls back to the event without parameters.
        trackingEvent(eventTitle);
    }

}
