package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.result.NXToyCheckCountryResult;

/** Whether the server sells a product to a user in a country. */
public class NXToyCheckCountryRequest extends NXToyRequest {
    public NXToyCheckCountryRequest(String userId, String countryCode, String productId) {
        super("/billing/check-country", NXToyCheckCountryResult.class);
        body.put("user_id", userId);
        body.put("country_code", countryCode);
        body.put("product_id", productId);
    }
}
