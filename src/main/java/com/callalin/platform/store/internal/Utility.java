package com.callalin.platform.store.internal;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.store.billing.Constants;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class Utility {
    public static boolean isNullOrEmpty(String value) {
        return NXStringUtil.isNullOrEmpty(value);
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return NXStringUtil.isNotEmpty(value);
    }

    public static String base64DecodeStr(String value) {
        return NXStringUtil.base64DecodeStr(value);
    }

    /** The JSON object of text; null when text is not one. */
    public static JSONObject toJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The postman's own codes (no connection, unreadable answer) become store codes; a server's
     * codes are store codes already and pass unchanged.
     */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        if (toyErrorCode == NXToyErrorCode.NETWORK_ERROR.getCode())
            return Constants.ErrorCode.NetworkError.getValue();
        if (toyErrorCode == NXToyErrorCode.INVALID_RESPONSE.getCode())
            return Constants.ErrorCode.ServerResponseInvalidError.getValue();
        return toyErrorCode;
    }
}
