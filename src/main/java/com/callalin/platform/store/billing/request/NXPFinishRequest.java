/*
 * Posts the stamp token to the finish endpoint and expects only the base NXToyResult back.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Closes a delivered stamp. */
public class NXPFinishRequest extends NXToyRequest {
    public NXPFinishRequest(String stampToken) {
        super("/billing/stamp/finish", NXToyResult.class);
        body.put("stamp_token", stampToken);
    }
}
