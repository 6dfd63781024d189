/*
 * Exposes the static billing entry points: a server check of whether a product can be bought,
 * product-detail lookup through the current vendor, payment requests, transaction finishing,
 * restore and simulated purchases. Payment and finish calls build a Transaction in a starting
 * state and hand it to an Order. The Order's state chain reports back once, through
 * Order.ProcessCallback, when the transaction reaches a terminal state. Vendor work goes through
 * VendorHolder.get(). The shared LoadingProgressBar is shown when a call starts and dismissed in
 * its callbacks, except that after a successful serverless payment it stays up until finish
 * dismisses it.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.store.billing.request.NXToyCheckCountryRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.platform.store.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.vendor.interfaces.VendorInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 요청, 결제 정보 수신 등 결제 과정의 필요한 기능 제공
 */
public class Billing {

    /**
     * Receives a StoreItem with a null error on success, or a null item with the mapped error when
     * the server call fails.
     */
    public interface CheckPurchasableItemCallback {
        void onCompleted(StoreItem item, Error error);
    }

    /**
     * Always receives a non-null Transaction; its error is set when finishing failed.
     */
    public interface FinishCallback {
        void onFinished(@NonNull Transaction transaction);
    }

    /**
     * Gets the in-app restores followed by the subscription restores in a single list.
     */
    public interface RestoreCallback {
        void onRestored(List<Transaction> restoredTransactions);
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    /**
     * On error the list is empty; otherwise it holds one Product per returned detail plus one per
     * requested id that came back without details.
     */
    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> productList, Error error);
    }

    /**
     * Posts an NXToyCheckCountryRequest for the user, country and product and answers from the
     * request listener, so the callback arrives asynchronously.
     */
    public static void checkPurchasableItem(@NonNull String userId, @NonNull String countryCode, @NonNull final String productId, @NonNull final CheckPurchasableItemCallback checkPurchasableItemCallback) {

        NXToyCheckCountryRequest nxToyCheckCountryRequest = new NXToyCheckCountryRequest(userId, countryCode, productId);
        NXToyRequestPostman.getInstance().postRequest(nxToyCheckCountryRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any non-success code becomes an Error built from the server's code, text and
                // detail, and no StoreItem is produced.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    Error error = Error.createError(result.errorCode, result.errorText, result.errorDetail);
                    checkPurchasableItemCallback.onCompleted(null, error);
                    return;
                }

                // Success relies on the postman returning an NXToyCheckCountryResult for this
                // request type; its is_purchasable flag is paired with the requested product id.
                NXToyCheckCountryResult checkCountryResult = (NXToyCheckCountryResult)result;

                StoreItem storeItem = new StoreItem(productId, checkCountryResult.is_purchasable);

                checkPurchasableItemCallback.onCompleted(storeItem, null);
            }
        });
    }

    /**
     * 트랜잭션 종료
     *
     * @param stampToken {@link RequestPaymentCallback} 에서 수신한 transaction 의 StampToken
     * @param finishCallback 호출 결과를 수신하기 위한 {@link FinishCallback} 구현체
     */
    public static void finish(String stampToken, @NonNull FinishCallback finishCallback) {

        // Verified is the state that Order.process maps to OrderFinishState, and the product type
        // is fixed to Inapp, so only the stamp token comes from the caller.
        final Transaction transaction = new Transaction(Transaction.State.Verified)
                .setProductType(Transaction.Type.Inapp)
                .setStampToken(stampToken);

        // A null or empty token fails at once with BillingParameterInvalidError and sends no
        // server request; the progress bar is still dismissed because a successful serverless
        // payment leaves it showing.
        if (Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();
            transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            finishCallback.onFinished(transaction);
            return;
        }

        // The callback fires only when the order reaches a terminal state, after OrderFinishState
        // has marked the transaction Finished or OrderFailState has marked it Failed.
        new Order(transaction).process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                finishCallback.onFinished(transaction);
            }
        });
    }

    /**
     * Billing 패키지 외부에서 Activity Result 수신 처리를 위한 메소드
     * @param requestCode {@link Activity#onActivityResult(int, int, Intent)}에서 전달된 데이터
     * @param resultCode {@link Activity#onActivityResult(int, int, Intent)}에서 전달된 데이터
     * @param data {@link Activity#onActivityResult(int, int, Intent)}에서 전달된 데이터
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the three values unchanged to the vendor that VendorHolder currently holds; this
        // class does not inspect them.
        VendorInterface vendorInterface = VendorHolder.get();
        vendorInterface.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * In App 상품과 구독 상품의 복구 조회, 및 결과 수신을 위한 메소드
     *
     * @param stampParameterFilter 조회 필터
     * @param restoreCallback {@link RestoreCallback} for receiving requestRestore API calls results
     */
    public static void restore(Activity owner, @NonNull RestoreInfo restoreInfo, boolean isServerless, @Nullable Set<String> stampParameterFilter, @NonNull RestoreCallback restoreCallback) {

        // The progress bar is shown only for serverless restores, yet it is dismissed
        // unconditionally when the subscription restore returns.
        if(isServerless)
            LoadingProgressBar.show(owner);

        // Both nested callbacks share this list: in-app transactions are appended first, then
        // subscription transactions, and the caller receives this same list.
        final List<Transaction> transactionList = new LinkedList<>();

        Restore.restore(restoreInfo, stampParameterFilter,new Restore.RestoreCallback(){
            @Override
            public void onRestored(List<Transaction> transactions) {
                transactionList.addAll(transactions);
                // The subscription restore starts only after the in-app restore has returned, so
                // the two run one after the other with the same info and filter.
                Restore.restoreSubscriptions(restoreInfo, stampParameterFilter, new Restore.RestoreCallback(){
                    @Override
                    public void onRestored(List<Transaction> transactions) {
                        LoadingProgressBar.dismiss();
                        transactionList.addAll(transactions);
                        restoreCallback.onRestored(transactionList);
                    }
                });
            }
        });
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, Activity activity, RequestPaymentCallback requestPaymentCallback) {

        // Delegates with a null service payload.
        requestPayment(productId, userId, meta, null, activity, requestPaymentCallback);
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, JSONObject servicePayload, Activity activity, RequestPaymentCallback requestPaymentCallback) {

        LoadingProgressBar.show(activity);

        // An Initialized transaction is routed by Order.process to OrderVendorCheckState; the
        // activity is stored on the order for the states that need it.
        final Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                // The callback may be null in this overload; the progress bar is dismissed either
                // way.
                if(requestPaymentCallback != null)
                    requestPaymentCallback.onRequestPaymentCompleted(transaction);
            }
        });
    }

    /**
     * Unlike the deprecated overloads, this one also carries the inflow path, the inflow
     * transaction id and the stamp parameters, and it keeps the progress bar up after a successful
     * serverless payment.
     */
    public static void requestPayment(PaymentInfo paymentInfo, Activity activity, @NonNull RequestPaymentCallback requestPaymentCallback) {

        LoadingProgressBar.show(activity);

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();

        // Only non-empty item and character ids are added, so with neither set the stamp
        // parameters are an empty object; a JSONException is only logged, and the payment goes
        // ahead with whatever keys were already put.
        JSONObject stampParameters = new JSONObject();
        try {
            if(Utility.isNotEmpty(itemId))
                stampParameters.put("item_id", itemId);
            if(Utility.isNotEmpty(characterId))
                stampParameters.put("character_id", characterId);
        } catch (JSONException e) {
            ToyLog.e("in requestPayment exception: " + e.getMessage());
        }

        final Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setInflowPath(paymentInfo.getInflowPath())
                .setInflowTransactionId(paymentInfo.getInflowTransactionId())
                .setStampParameters(stampParameters);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {

                // Any error dismisses the bar; without an error, only non-serverless payments
                // dismiss it. A serverless payment that succeeds leaves the bar showing for finish
                // to dismiss.
                if(transaction.getError() != null)
                    LoadingProgressBar.dismiss();


                if(transaction.getError() == null && !paymentInfo.isServerless())
                    LoadingProgressBar.dismiss();


                requestPaymentCallback.onRequestPaymentCompleted(transaction);
            }
        });
    }

    /**
     * Runs a vendor purchase directly, without an Order or any server step, and reports every
     * outcome through the callback.
     */
    private static void simulatePayment(Activity activity, String productId, String cheatKey, @NonNull RequestPaymentCallback requestPaymentCallback) {
        VendorInterface vendor = VendorHolder.get();

        // 게임 트랜젝션 만들기
        final Transaction transaction = new Transaction(Transaction.State.Initialized);
        transaction.setProductId(productId);
        transaction.setProductType(Transaction.Type.Inapp);

        // 먼저 스토어 확인
        String storeType = vendor.getStoreType();
        // Any store type other than "gps" fails immediately as Failed with
        // BillingVendorServiceUnavailableError.
        if(!"gps".equals(storeType)) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            transaction.setState(Transaction.State.Failed);
            requestPaymentCallback.onRequestPaymentCompleted(transaction);
            ToyLog.d("Simulate purchase service unavailable in store");
            return;
        }

        vendor.checkPurchasableProduct(productId, new VendorInterface.IABCheckPurchasableProductCallback() {
            @Override
            public void onCheckPurchasableProductCompleted(ProductInterface productDetails, Constants.ErrorCode error) {
                // A vendor error, or missing product details, ends the simulation as Failed before
                // any purchase is attempted.
                if(error != null) {
                    transaction.setError(Error.createError(error));
                    transaction.setState(Transaction.State.Failed);
                    requestPaymentCallback.onRequestPaymentCompleted(transaction);
                    return;
                }

                if(productDetails == null){
                    ToyLog.d("In OrderVendorCheckState, productDetails is null!!! internal logic error.");
                    transaction.setState(Transaction.State.Failed);
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    requestPaymentCallback.onRequestPaymentCompleted(transaction);
                    return;
                }

                vendor.purchaseProduct(activity, productId, "", cheatKey, new VendorInterface.IABPurchaseCallback() {
                    @Override
                    public void onFailed(Constants.ErrorCode error) {
                        ToyLog.d("Simulate Vendor purchase failure.");
                        transaction.setError(Error.createError(error));
                        // A user cancellation is reported as Canceled; every other vendor failure
                        // is reported as Failed. Both keep the vendor error.
                        if(error == Constants.ErrorCode.BillingVendorPurchaseUserCancel)
                            transaction.setState(Transaction.State.Canceled);
                        else
                            transaction.setState(Transaction.State.Failed);

                        requestPaymentCallback.onRequestPaymentCompleted(transaction);
                    }

                    @Override
                    public void onSuccess(PurchaseInterface data) {
                        ToyLog.d("Simulate Vendor purchase succeed.");
                        // Success copies the quantity, purchase data and consume token but leaves
                        // the state as Initialized.
                        transaction.setQuantity(data.getQuantity());
                        transaction.setPurchaseData(data.getPurchaseData());
                        transaction.setConsumeToken(data.getConsumeToken());
                        requestPaymentCallback.onRequestPaymentCompleted(transaction);
                    }
                });
            }
        });
    }

    /**
     * Normalizes the requested ids, asks the vendor for their details and answers with a Product
     * for each id, including ids the vendor did not return.
     */
    public static void requestProducts(@NonNull List<String> productIds, @NonNull RequestProductsCallback requestProductsCallback) {

        List<String> productIdList = new ArrayList<>();

        // Duplicates are dropped through a HashSet, so ids reach the vendor in set iteration order
        // rather than input order, and ids that trim to empty are skipped. A null or empty input
        // sends an empty list.
        if(!Utility.isNullOrEmpty(productIds)) {
            // 중복 & 공백 제거
            HashSet<String> idSet = new HashSet(productIds);
            Iterator<String> iterator = idSet.iterator();
            while (iterator.hasNext()) {
                String productId = iterator.next().trim();

                if(Utility.isNotEmpty(productId))
                    productIdList.add(productId);
            }
        }

        VendorHolder.get().requestProductDetails(productIdList, new VendorInterface.RequestProductDetailsCallback() {
            @Override
            public void onCompleted(List<ProductInterface> list, Constants.ErrorCode error) {

                List<Product> products = new ArrayList<>();
                Error billingError = null;
                // On a vendor error no partial results are kept: the callback gets an empty list
                // and the mapped Error.
                if(error != null) {
                    ToyLog.e("in requestProducts, error:" + error);
                    billingError = Error.createError(error);
                } else {
                    // 요청한 상품 ID만큼 채우기, 조회 안된 목록의 경우 별도 정보 없이 ID 만 채움
                    List<String> productIdsRemain = new ArrayList<>(productIdList);
                    for (ProductInterface productDetails : list) {
                        products.add(new Product(productDetails));
                        productIdsRemain.remove(productDetails.getProductId());
                    }

                    for (String productId : productIdsRemain) {
                        products.add(new Product(productId));
                    }
                }

                requestProductsCallback.onRequestProductsCompleted(products, billingError);
            }
        });
    }

    public static void simulatePayment(Activity activity, String productId, boolean isPromo, @NonNull RequestPaymentCallback requestPaymentCallback) {
        // Without promo, the cheat key stays null.
        String cheatKey = null;

        if(isPromo) {
            String coded = "store.billing.simulate.promo";
            NXCrypto sc = new NXCrypto();
            // With promo, the fixed label's bytes are encrypted with NXCrypto using the COMMON
            // type and a zero long argument, and the result is hex-encoded into the cheat key
            // passed to the vendor purchase.
            byte[] encoded = sc.encrypt(coded.getBytes(), NXToyCryptoType.COMMON, 0L);
            cheatKey = NXByteUtil.bytesToHexString(encoded);
        }

        simulatePayment(activity, productId, cheatKey, requestPaymentCallback);
    }
}
