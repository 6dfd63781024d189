/*
 * Defines the billing error codes: each ErrorCode pairs a numeric value with a fixed message,
 * grouped by source into general, store, billing-state, vendor, local inventory, store promotion
 * and serverless ranges. Billing code reports failures by wrapping one of these in an Error. For
 * example, Order uses BillingInvalidTransactionStateError for a state it cannot start from, and
 * OrderFinishState uses ParameterInvalidError for a missing stamp token. Raw vendor codes are
 * turned into constants through a caller-supplied ConvertVendorCodeToErrorCode.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Every value in the enum is distinct. The local codes use six digits starting at 100010,
     * while the serverless group uses five-digit values starting at 24001, so the two sets cannot
     * collide.
     */
    public enum ErrorCode {

        /**
         * General failures in the 1000xx range; UnknownError is what simulatePayment reports when
         * the vendor returns neither an error nor product details.
         */
        UnknownError(100010, "unknown error occurred"),
        NetworkError(100011, "network error occurred"),
        InternalParseError(100012, "internal parsing error"),
        ParameterInvalidError(100013, "parameter is invalid"),
        ServerResponseInvalidError(100014, "server response data is invalid"),

        /**
         * Store-level failures occupy 100050 to 100055.
         */
        StoreInitializeFailError(100050, "store can't initialize"),
        StoreUserSettingError(100051, "user setting error occur in nexon store"),
        StoreLibraryNotFound(100052, "cannot find store library."),
        StoreNeedToUpdateError(100053, "please update OneStore service app"),
        StoreNeedToLogin(100054, "please login to OneStore to make purchase"),
        StoreNotSupportCountry(100055, "Purchase on unsupported item in the country was attempted."),

        /**
         * BillingInvalidTransactionStateError is set by Order.process for a transaction whose
         * state has no starting step, and BillingParameterInvalidError by Billing.finish for an
         * empty stamp token.
         */
        BillingInvalidTransactionStateError(100100, "the billing transaction state is not valid"),
        BillingParameterInvalidError(100101, "the billing parameter is invalid"),
        BillingBreakPointActivated(100110, "activated break point in billing state"),

        // vendor igp error
        BillingVendorPurchaseUserCancel(100200, "user canceled in store"),
        /**
         * BillingVendorPurchaseUserCancel is the one vendor failure that simulatePayment reports
         * as Canceled instead of Failed.
         */
        BillingItemNotVendorConsumedError(100201, "item not consumed at vendor yet"),

        // vendor error iab (android)
        BillingVendorError(100300, "error in store"),
        /**
         * Also what simulatePayment returns for any store type other than "gps".
         */
        BillingVendorServiceUnavailableError(100301, "service unavailable in store"),
        BillingVendorUnavailableError(100302, "unavailable in store"),
        BillingVendorItemUnavailableError(100303, "item unavailable in store"),
        BillingVendorDeveloperError(100304, "developer error in store"),
        BillingVendorItemNotOwned(100305, "item not owned in store account"),
        BillingVendorAccountInvalidError(100306, "google account is invalid. relogin google account"),
        BillingVendorPaymentMethodError(100307, "Please try again after checking purchasability and payment method. (Contact OneStore)"),
        BillingSecurityError(100308, "purchase was requested from the abnormal application"),
        BillingVendorUndefinedError(100309, "undefined error. (Contact OneStore)"),
        BillingIabNotInitializedError(100310, "IAB not initialized"),
        BillingIabInProgressError(100311, "another IAB operation in progress"),
        BillingVendorServiceTimeout(100312, "the request has reached the maximum timeout before Google Play responds."),
        BillingVendorFeatureNotSupported(100313, "requested feature is not supported by Play Store on the current device."),
        BillingVendorServiceDisconnected(100314, "play Store service is not connected now - potentially transient state."),
        BillingVendorPurchasePendingTransaction(100315, "the purchase is in a PENDING state."),
        BillingVendorPurchaseUnhandledTransaction(100316, "the purchase is in a unhandled state."),


        // vendor error iap (iphone)
        BillingVendorErrorUnknown(100400, "an unknown or unexpected error occurred"),
        BillingVendorErrorClientInvalid(100401, "the client is not allowed to perform the attempted action"),
        BillingVendorErrorPaymentInvalid(100402, "one of the payment parameters was not recognized by the Apple App Store"),
        BillingVendorErrorPaymentNotAllowed(100403, "the user is not allowed to authorize payments"),
        BillingVendorErrorProductNotAvailable(100404, "the requested product is not available in the store"),
        BillingVendorErrorInvalidTransactionState(100405, "the vendor transaction state is not valid"),
        BillingVendorNotFoundVendorTransaction(100406, "payment at vendor, could not find payment result"),
        BillingVendorTransactionFinishFailed(100407, "failed to finish vendor transaction"),
        BillingVendorFailedRefreshReceipt(100408, "failed to refresh receipt in app"),
        BillingVendorFailedValidateProductError(100409, "failed to validate product"),
        BillingVendorCantLoadReceipt(100410, "Can't load receipt"),
        BillingVendorNotValidPurchaseIdentifier(100411, "not valid purchase identifiers"),
        BillingVendorNotValidPurchaseReceipt(100412, "not valid receipt"),
        BillingVendorTransactionFailedToRestoreCompleted(100413, "failed to vendor transaction restore completed"),


        // local billing error
        BillingLocalInventorySaveFailed(100420, "failed to save transaction in local inventory"),
        BillingLocalInventoryFetchFailed(100421, "failed to fetch transaction in local inventory"),
        BillingLocalInventoryNotFoundTransaction(100422, "the transaction does not exist in local inventory"),
        BillingLocalInventoryDeleteFailed(100423, "failed to delete transaction in local inventory"),

        // ios skerror
        BillingVendorCloudServicePermissionDenied(100450, "user has not allowed access to cloud service information in Apple App Store."),
        BillingVendorCloudServiceNetworkConnectionFailed(100451, "the device could not connect to the network in Apple App Store."),
        BillingVendorCloudServiceRevoked(100452, "user has revoked permission to use this cloud service in Apple App Store."),
        BillingVendorPrivacyAcknowledgementRequired(100453, "The user needs to acknowledge Apple's privacy policy in Apple App Store."),
        BillingVendorUnauthorizedRequestData(100454, "The app is attempting to use SKPayment's requestData property, but does not have the appropriate entitlement in Apple App Store."),
        BillingVendorInvalidOfferIdentifier(100455, "The specified subscription offer identifier is not valid in Apple App Store."),
        BillingVendorInvalidSignature(100456, "The cryptographic signature provided is not valid in Apple App Store."),
        BillingVendorMissingOfferParams(100457, "One or more parameters from SKPaymentDiscount is missing in Apple App Store."),
        BillingVendorInvalidOfferPrice(100458, "The price of the selected offer is not valid (e.g. lower than the current base subscription price) in Apple App Store."),


        /**
         * Store promotion order and visibility failures, from 100500 to 100503.
         */
        BillingVendorPromotionFetchOrderFailed(100500, "failed to fetch store promotion order"),
        BillingVendorPromotionUpdateOrderFailed(100501, "failed to update store promotion order for product ids"),
        BillingVendorPromotionFetchVisibilityFailed(100502, "failed to fetch store promotion visibility for product id"),
        BillingVendorPromotionUpdateVisibilityFailed(100503, "failed to update store promotion visibility for product id"),

        // serverless errorCodes
        NeedToRestoreError(24001, "need to restore. call the restore API"),
        FailedPurchaseVerify(24100, "failed purchase verify"),
        NotConsumedReceipt(24701, "not consumed receipt"),
        AlreadyConsumedReceipt(24702, "already consumed receipt"),
        PurchaseCanceled(24703, "purchase canceled in receipt"),
        ExceedLimitPurchase(24705, "exceed limit of purchase"),
        NotFoundStampId(24706, "can not find stamp id"),
        NotFoundLimitCondition(24708, "can not find purchase condition"),
        InvalidParameter(28001, "invalid parameter"),
        InvalidPurchaseData(29009, "invalid purchase data"),
        InvalidTransactionFlow(29013, "transaction flow is invalid"),
        AlreadyUsedReceipt(29015, "already used receipt"),
        InvalidOrderId(29018, "can not find order id in receipt"),
        AlreadyOwned(29020, "already owned"),
        InvalidSubscriptionId(29023, "invalid subscription id"),
        InvalidSubscriptionReceipt(29024, "invalid subscription receipt"),
        ExpireOrderId(29027, "expire Order Id"),
        AlreadyFinishedUUID(29049, "already finished uuid"),
        NotMatchingUserId(29050, "not matching user id");

        /**
         * value is the public numeric code and message the fixed text; both are set once by the
         * constructor and never change.
         */
        private final int value;
        private final String message;

        /**
         * Performs no mapping itself: it returns whatever the given converter returns for code, so
         * the integration that calls it supplies the table.
         */
        public static ErrorCode convertIABCodeToErrorCode(ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode, int code){
            return convertVendorCodeToErrorCode.convertCode(code);
        }

        /**
         * Callback type for convertIABCodeToErrorCode; each implementation decides how a raw
         * integer maps to a constant.
         */
        public interface ConvertVendorCodeToErrorCode {
            ErrorCode convertCode(int code);
        }

        ErrorCode(int errorCode, String errorMessage) {
            this.value = errorCode;
            this.message = errorMessage;
        }

        /**
         * OrderFinishState uses the message as both text and detail, together with getValue, when
         * it builds its parameter Error from parts.
         */
        public String getMessage() {
            return message;
        }

        public int getValue() {
            return value;
        }
    }
}
