/*
 * Result listing subscriptions, each a subscription_key paired with the user_id it belongs to.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

public class NXToyGetSubscriptionsResult extends NXToyResult {
    public List<StampSubscription> subscriptions;

    public static class StampSubscription {
        public String subscription_key;
        public String user_id;

        @Override
        public String toString() {
            // Both fields are concatenated as they are, so a null one prints as "null".
            return "subscription_key:" + subscription_key + ", user_id:" + user_id;
        }
    }
}
