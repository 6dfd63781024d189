/*
 * Builds the request posted to /billing/restore with the user's id in the body; the server's
 * answer is read as NXToyRestoreResult.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

/** A user's paid stamps not yet finished. */
public class NXToyRestoreRequest extends NXToyRequest {
    public NXToyRestoreRequest(String userId) {
        super("/billing/restore", NXToyRestoreResult.class);
        body.put("user_id", userId);
    }
}
