/*
 * Posts to /eventkeys/purchaseHistories. The body names the configured service and the given user,
 * and the answer parses into NXPEventKeysPurchaseHistoriesResult, whose histories list one entry
 * per purchase.
 */
package kr.co.callalin.npaccount.eventkeys.request;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysPurchaseHistoriesResult;

/** Asks for a user's purchase histories in the service. */
public class NXPPurchaseHistoriesRequest extends NXToyRequest {

    public NXPPurchaseHistoriesRequest(String userId) {
        super("/eventkeys/purchaseHistories", NXPEventKeysPurchaseHistoriesResult.class);
        body.put("serviceId", NXPApplicationConfigManager.getInstance().getServiceId());
        body.put("userId", userId);
    }
}
