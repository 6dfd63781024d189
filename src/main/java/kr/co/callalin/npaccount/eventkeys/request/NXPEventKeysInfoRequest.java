/*
 * Posts to /eventkeys/info, with the answer parsed as NXPEventKeysInfoResult.
 */
package kr.co.callalin.npaccount.eventkeys.request;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.request.NXToyRequest;

import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfoResult;

/** Asks for the service's event keys and marketing tool. */
public class NXPEventKeysInfoRequest extends NXToyRequest {

    public NXPEventKeysInfoRequest() {
        super("/eventkeys/info", NXPEventKeysInfoResult.class);
        // The service id is read from NXPApplicationConfigManager when the request is built.
        body.put("serviceId", NXPApplicationConfigManager.getInstance().getServiceId());
    }
}
