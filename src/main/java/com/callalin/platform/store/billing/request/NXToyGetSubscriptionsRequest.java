/*
 * Asks the subscriptions endpoint for one user id's linked subscriptions and parses the answer as
 * NXToyGetSubscriptionsResult.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;

/** The subscriptions linked to a user. */
public class NXToyGetSubscriptionsRequest extends NXToyRequest {
    public NXToyGetSubscriptionsRequest(String userId) {
        super("/billing/subscriptions", NXToyGetSubscriptionsResult.class);
        body.put("user_id", userId);
    }
}
