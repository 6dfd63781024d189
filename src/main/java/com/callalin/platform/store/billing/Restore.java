/*
 * Restores unfinished purchases in two flows, each started on the main thread. The in-app flow
 * first asks the vendor for its pending purchases and turns each into a Transaction, then drives
 * them one at a time through Order. It then asks the server for restore stamps, builds
 * PaymentCompleted transactions from them, processes those the same way and hands them to the
 * caller. The subscription flow queries vendor subscriptions and links matching ones to users
 * recorded on server subscriptions. It then processes every transaction and returns only those
 * that ended PaymentCompleted for the requesting user. Each step reports through a callback, so
 * the next step starts only from inside the previous one's callback.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyGetSubscriptionsRequest;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.interfaces.VendorSubscriptionInterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and no state is kept between calls; each flow carries its data through
 * callback arguments.
 */
class Restore {
    /**
     * Receives the final list for either flow; each branch in this class ends by calling it with a
     * list, which is empty on server errors or a blank user id.
     */
    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     * Signals that resolve has emptied its queue.
     */
    private interface ResolveCallback {
        void onResolved();
    }

    /**
     * Carries no data: the vendor-purchase stage only has to finish before server delivery is
     * requested.
     */
    private interface RestorePaymentCallback {
        void onRestored();
    }

    /**
     * restoreSubscriptions adapts a RestoreCallback to this type by method reference, which works
     * because a LinkedList is a List.
     */
    private interface RestoreSubscriptionCallback {
        void onRestored(@NonNull LinkedList<Transaction> transactions);
    }

    /**
     * Maps each vendor subscription purchase to a Transaction. Purchases that are not
     * SubscriptionPurchaseInterface are skipped, because getOriginalId is only on that interface.
     * Promotion purchases start at RecoverInitialized and carry the user, payload, meta and stamp
     * parameters from restoreInfo. Other purchases start at VendorPurchased with the stamp id read
     * from the developer payload and no user id, which skipSubscriptionLinkWhenActivated may fill
     * in.
     */
    private static LinkedList<Transaction> createSubscriptionTransactions(@NonNull List<PurchaseInterface> purchases, RestoreInfo restoreInfo) {
        LinkedList<Transaction> transactions = new LinkedList<>();
        for (PurchaseInterface purchase : purchases) {
            String developerPayload = purchase.getDeveloperPayload();

            VendorInterface vendor = VendorHolder.get();
            // Computed for every purchase, but only the VendorPurchased branch uses it.
            String stampId = vendor.getStampIdFromDeveloperPayload(developerPayload);

            if(!(purchase instanceof SubscriptionPurchaseInterface)){
                ToyLog.dd("In createSubscriptionTransactions, Do not proceed with purchase restoration. isImplemented");
                continue;
            }

            final Transaction transaction;
            if (vendor.isPromotionPurchase(purchase)) {
                ToyLog.i("In createSubscriptionTransactions, out-of-app subscription type!!!");
                transaction = new Transaction(Transaction.State.RecoverInitialized)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Subscription)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setOriginalId(((SubscriptionPurchaseInterface) purchase).getOriginalId())
                        .setUserId(restoreInfo.getUserId())
                        .setServicePayload(restoreInfo.getServicePayload())
                        .setMeta(restoreInfo.getMeta())
                        .setStampParameters(getStampParameters(restoreInfo));
            } else {
                transaction = new Transaction(Transaction.State.VendorPurchased)
                        .setProductId(purchase.getProductId())
                        .setProductType(Transaction.Type.Subscription)
                        .setStampId(stampId)
                        .setQuantity(purchase.getQuantity())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setConsumeToken(purchase.getConsumeToken())
                        .setOriginalId(((SubscriptionPurchaseInterface) purchase).getOriginalId());
            }

            ToyLog.i("In createSubscriptionTransactions, Vendor Subscription Purchase Transaction:" + transaction);
            transactions.add(transaction);
        }

        return transactions;
    }

    /**
     * Returns a new object that holds character_id only when restoreInfo has a non-empty character
     * id, otherwise an empty object; a JSONException is logged and the object built so far is
     * still returned.
     */
    private static JSONObject getStampParameters(RestoreInfo restoreInfo) {

        String characterId = restoreInfo.getCharacterId();
        JSONObject parameters = new JSONObject();
        try {
            if (Utility.isNotEmpty(characterId)) {
                parameters.put("character_id", characterId);
            }
        } catch (JSONException e) {
            ToyLog.dd("getStampParameters exception:" + e.getMessage());
        }

        return parameters;
    }

    /**
     * Reports an empty list at once when the vendor cannot query subscriptions or has none.
     * Otherwise it chains three steps: create the transactions, link them to server-side users,
     * then process and filter them; productIdFilter is applied only in the last step.
     */
    private static void handleSubscriptionPaymentRestoration(@NonNull RestoreInfo restoreInfo, @Nullable Set<String> productIdFilter,  @NonNull RestoreSubscriptionCallback callback) {

        VendorInterface vendor = VendorHolder.get();

        if(!(vendor instanceof VendorSubscriptionInterface)){
            ToyLog.e("In handleSubscriptionPaymentRestoration, Vendor does not support subscription");
            callback.onRestored(new LinkedList<>());
            return;
        }

        ((VendorSubscriptionInterface) vendor).querySubscriptionPurchase(purchases -> {
            ToyLog.dd("In handleSubscriptionPaymentRestoration, Restore purchases size:" + purchases.size());

            if (purchases.isEmpty()) {
                callback.onRestored(new LinkedList<>());
                return;
            }

            String userId = restoreInfo.getUserId();
            LinkedList<Transaction> createTransactions = createSubscriptionTransactions(purchases, restoreInfo);
            // A blank user id makes skipSubscriptionLinkWhenActivated pass on an empty list, so
            // nothing is processed and the caller gets an empty result.
            skipSubscriptionLinkWhenActivated(userId, createTransactions, subscriptionTransactions ->
                    resolveSubscriptions(subscriptionTransactions, userId, productIdFilter, callback)
            );
        });
    }

    /**
     * Processes transactions strictly one after another: it pops the head, runs it through an
     * Order, and recurses from that Order's callback. The list is emptied as it goes, so callers
     * that need the items afterwards pass a copy; a null or empty list calls back at once.
     * Example: for [a, b], a is processed, then b, and the callback runs with the list empty.
     */
    private static void resolve(LinkedList<Transaction> transactions, @NonNull ResolveCallback callback) {
        if (transactions == null || transactions.isEmpty()) {
            callback.onResolved();
            return;
        }
        Order order = new Order(transactions.pop());
        order.process(transaction -> {
            ToyLog.dd("*** Restored - " + transaction);
            resolve(transactions, callback);
        });
    }

    private static void resolveSubscriptions(@NonNull LinkedList<Transaction> transactions, @NonNull String userId, Set<String> productIdFilter, @NonNull RestoreSubscriptionCallback callback) {

        // Shallow copy: resolve drains the copy, while the loop below walks the same transaction
        // objects, so states set during processing are visible there.
        LinkedList<Transaction> transactionCopy = new LinkedList<>(transactions);
        resolve(transactionCopy, () -> {
            LinkedList<Transaction> results = new LinkedList<>();
            for (Transaction transaction : transactions) {
                String productId = transaction.getProductId();
                // The filter is checked only after processing, so transactions for excluded
                // products are still processed and only withheld from the result; a null or empty
                // filter keeps every product.
                if (!Utility.isNullOrEmpty(productIdFilter) && !productIdFilter.contains(productId)) {
                    ToyLog.i("in resolveSubscriptions,transaction filter productId:" + productId);
                    continue;
                }

                // Only transactions that reached PaymentCompleted and belong to the requesting
                // user are returned; one linked by skipSubscriptionLinkWhenActivated to a
                // different user id is left out.
                if (transaction.getState() == Transaction.State.PaymentCompleted &&
                        userId.equals(transaction.getUserId())
                ) {
                    results.add(transaction);
                }
            }

            callback.onRestored(results);
        });

    }

    /**
     * Work is posted to the main handler, so the callback always arrives asynchronously, even when
     * nothing is restored. Vendor-side purchases are fully processed before delivery from the
     * server is requested.
     */
    static void restore(@NonNull RestoreInfo restoreInfo, @Nullable Set<String> productIdFilter, @NonNull RestoreCallback callback) {
        NXActivityUtil.getMainHandler().post(() -> {
            ToyLog.dd("==================================================");
            ToyLog.dd("*** Start to Restore for Inapp ***");
            restorePayment(restoreInfo, () -> restoreDelivery(
                    restoreInfo.getUserId(), productIdFilter, callback));
        });
    }

    /**
     * Fetches the user's restore stamps from the server and turns each valid one into a
     * PaymentCompleted in-app Transaction; a blank user id, a non-zero error code or an empty
     * stamp list all yield an empty list.
     */
    private static void restoreDelivery(String userId, Set<String> productIdFilter, @NonNull RestoreCallback callback) {
        if (Utility.isNullOrEmpty(userId)) {
            callback.onRestored(new LinkedList<>());
            ToyLog.dd("Parameter is invalid. userId:" + userId);
        } else {
            NXToyRestoreRequest request = new NXToyRestoreRequest(userId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (result.errorCode != 0) {
                    callback.onRestored(new LinkedList<>());
                } else {
                    List<NXToyRestoreResult.RestoreStamp> stampList = ((NXToyRestoreResult) result).restore_stamps;
                    if (null == stampList || stampList.size() == 0) {
                        callback.onRestored(new LinkedList<>());
                    } else {
                        LinkedList<Transaction> transactions = new LinkedList<>();
                        for (int index = 0; index < stampList.size(); index++) {
                            NXToyRestoreResult.RestoreStamp restoreStamp = stampList.get(index);
                            ToyLog.dd("restoreItem:" + restoreStamp);

                            // A quantity of zero or less becomes 1; for example 0 gives 1, and 3
                            // stays 3.
                            int quantity = Math.max(restoreStamp.quantity, 1);
                            String stampId = restoreStamp.stamp_id;
                            String stampToken = restoreStamp.stamp_token;
                            List<String> productIdList = restoreStamp.product_ids;

                            // A stamp needs an id, a token and at least one product id; any stamp
                            // lacking one is logged and skipped.
                            if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken) || Utility.isNullOrEmpty(productIdList)) {
                                ToyLog.e("In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreStamp);
                                continue;
                            }

                            // Only the first product id of a stamp is used
                            String productId = productIdList.get(0);
                            // With a non-empty filter, only stamps whose first product id is in it
                            // are kept; unlike the subscription flow, filtered stamps are never
                            // processed.
                            if (!Utility.isNullOrEmpty(productIdFilter)) {
                                if (!productIdFilter.contains(productId)) {
                                    continue;
                                }
                            }

                            // Both payloads arrive base64 encoded and are decoded into JSON; when
                            // one is absent, the null is replaced with an empty object by the
                            // Transaction setters.
                            String serverlessPayloadString = restoreStamp.service_payload;
                            JSONObject servicePayload = null;
                            if (Utility.isNotEmpty(serverlessPayloadString)) {
                                servicePayload = Utility.toJSONObject(Utility.base64DecodeStr(serverlessPayloadString));
                            }

                            String stampPayloadString = restoreStamp.stamp_payload;
                            JSONObject stampParameters = null;
                            if (Utility.isNotEmpty(stampPayloadString)) {
                                stampParameters = Utility.toJSONObject(Utility.base64DecodeStr(stampPayloadString));
                            }

                            Transaction transaction = new Transaction(Transaction.State.PaymentCompleted)
                                    .setProductId(productId)
                                    .setProductType(Transaction.Type.Inapp)
                                    .setQuantity(quantity)
                                    .setStampId(stampId)
                                    .setStampToken(stampToken)
                                    .setServicePayload(servicePayload)
                                    .setStampParameters(stampParameters);
                            ToyLog.dd("restore Transaction info:" + transaction);
                            transactions.add(transaction);
                        }
                        // resolve drains the copy, so the original list still holds every
                        // transaction for the callback, whatever state each ended in.
                        LinkedList<Transaction> transactionCopy = new LinkedList<>(transactions);
                        resolve(transactionCopy, () -> {
                            ToyLog.dd("==================================================");
                            callback.onRestored(transactions);
                        });

                    }
                }
            });
        }
    }

    /**
     * Queries the vendor's outstanding in-app purchases and processes each one. The callback fires
     * after the last one has been processed, or at once if there are none. Promotion purchases
     * start at PromotionInitialized with payload, meta and stamp parameters from restoreInfo.
     * Other purchases start at VendorPurchased with the stamp id recovered from the developer
     * payload. Both kinds get the caller's user id.
     */
    private static void restorePayment(@NonNull RestoreInfo restoreInfo, @NonNull RestorePaymentCallback callback) {
        VendorInterface vendor = VendorHolder.get();
        vendor.queryPurchases(purchases -> {
            ToyLog.dd("In restorePayment, Restore purchases size:" + purchases.size());

            if (purchases.isEmpty()) {
                callback.onRestored();
                return;
            }

            ToyLog.i("In restorePayment, Vendor Purchase Restore. purchases:" + purchases.size(), "restoreInfo", restoreInfo);
            LinkedList<Transaction> transactions = new LinkedList<>();
            String userId = restoreInfo.getUserId();
            for (PurchaseInterface purchase : purchases) {
                String developerPayload = purchase.getDeveloperPayload();

                VendorInterface vendor2 = VendorHolder.get();
                String stampId = vendor2.getStampIdFromDeveloperPayload(developerPayload);

                final Transaction transaction;
                if (vendor2.isPromotionPurchase(purchase)) {
                    ToyLog.i("In restorePayment, promotion purchase type!!!");
                    transaction = new Transaction(Transaction.State.PromotionInitialized)
                            .setProductId(purchase.getProductId())
                            .setProductType(Transaction.Type.Inapp)
                            .setUserId(userId)
                            .setQuantity(purchase.getQuantity())
                            .setPurchaseData(purchase.getPurchaseData())
                            .setConsumeToken(purchase.getConsumeToken())
                            .setServicePayload(restoreInfo.getServicePayload())
                            .setMeta(restoreInfo.getMeta())
                            .setStampParameters(getStampParameters(restoreInfo));
                } else {
                    transaction = new Transaction(Transaction.State.VendorPurchased)
                            .setProductId(purchase.getProductId())
                            .setProductType(Transaction.Type.Inapp)
                            .setStampId(stampId)
                            .setUserId(userId)
                            .setQuantity(purchase.getQuantity())
                            .setPurchaseData(purchase.getPurchaseData())
                            .setConsumeToken(purchase.getConsumeToken());
                }

                ToyLog.i("In restorePayment, Vendor Purchase Transaction:" + transaction);
                transactions.add(transaction);
            }

            // The list is passed without copying because nothing reads it after resolve drains it.
            resolve(transactions, callback::onRestored);
        });
    }

    /**
     * Entry point for the subscription flow; as in restore, the work is posted to the main
     * handler, and the method reference adapts RestoreCallback to the internal callback type.
     */
    public static void restoreSubscriptions(@NonNull RestoreInfo restoreInfo, @Nullable Set<String> productIdFilter, @NonNull RestoreCallback callback) {
        NXActivityUtil.getMainHandler().post(() -> {
            ToyLog.dd("==================================================");
            ToyLog.dd("*** Start to Restore for Subscriptions ***");
            handleSubscriptionPaymentRestoration(restoreInfo, productIdFilter, callback::onRestored);
        });
    }

    /**
     * Asks the server which subscriptions are registered for userId. For each requested
     * transaction whose original id matches one, it sets the transaction's user to that
     * subscription's user_id and its state to Purchased. A blank user id or a server error passes
     * on an empty list, dropping every transaction; no server subscriptions passes the list on
     * unchanged.
     */
    private static void skipSubscriptionLinkWhenActivated(@NonNull String userId, @NonNull LinkedList<Transaction> requestedTransactions, @NonNull RestoreSubscriptionCallback callback) {
        if (Utility.isNullOrEmpty(userId)) {
            callback.onRestored(new LinkedList<>());
            ToyLog.dd("in skipSubscriptionLinkWhenActivated, Parameter is invalid. userId:" + userId);
        } else {

            NXToyGetSubscriptionsRequest request = new NXToyGetSubscriptionsRequest(userId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (result.errorCode != 0) {
                    ToyLog.e("in skipSubscriptionLinkWhenActivated, stamp error:" + result.errorCode + ", " + result.errorText);
                    callback.onRestored(new LinkedList<>());
                } else {
                    List<NXToyGetSubscriptionsResult.StampSubscription> stampSubscriptions = ((NXToyGetSubscriptionsResult) result).subscriptions;
                    if (null == stampSubscriptions || stampSubscriptions.isEmpty()) {
                        callback.onRestored(requestedTransactions);
                        ToyLog.dd("in skipSubscriptionLinkWhenActivated, stamp subscription is empty.");
                    } else {
                        for (NXToyGetSubscriptionsResult.StampSubscription stampSubscription : stampSubscriptions) {
                            ToyLog.dd("in skipSubscriptionLinkWhenActivated, stamp subscription:" + stampSubscription);
                            String subscriptionKey = stampSubscription.subscription_key;
                            String linkedIdpUserId = stampSubscription.user_id;

                            if (Utility.isNullOrEmpty(subscriptionKey) || Utility.isNullOrEmpty(linkedIdpUserId)) {
                                ToyLog.e("In skipSubscriptionLinkWhenActivated, Subscription Info invalid. info:" + stampSubscription);
                                continue;
                            }

                            for (Transaction transaction : requestedTransactions) {
                                // Matching is by suffix: with package name pkg and original id
                                // abc, any key ending in pkg:abc matches. If several subscriptions
                                // match one transaction, the last one in the server list sets its
                                // user.
                                String endWith = String.format("%s:%s", NexonStore.getPackageName(), transaction.getOriginalId());
                                if (subscriptionKey.endsWith(endWith)) {
                                    // Link the transaction to the user stored on the stamp subscription
                                    transaction.setUserId(linkedIdpUserId);
                                    // This replaces the starting state chosen in
                                    // createSubscriptionTransactions; resolveSubscriptions later
                                    // returns the transaction only if processing takes it to
                                    // PaymentCompleted and the linked user equals the requester.
                                    transaction.setState(Transaction.State.Purchased);
                                    ToyLog.i("in skipSubscriptionLinkWhenActivated, update vendor subscription transaction :" + transaction);
                                }
                            }
                        }
                        // The same list object, with matching entries changed in place, is passed
                        // on.
                        callback.onRestored(requestedTransactions);
                    }
                }
            });
        }
    }
}
