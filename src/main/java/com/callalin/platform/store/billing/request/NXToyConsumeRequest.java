/*
 * Posts the stamp id to the consume endpoint and expects only the base result; OrderConsumeState
 * sends it after the vendor's acknowledgement.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

/** Consumes a verified stamp. */
public class NXToyConsumeRequest extends NXToyRequest {
    public NXToyConsumeRequest(String stampId) {
        super("/billing/stamp/consume", NXToyResult.class);
        body.put("stamp_id", stampId);
    }
}
