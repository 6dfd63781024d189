package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** A stamp as the server answers it, with the user it was issued to. */
public class NXToyStampResult extends NXToyResult {
    public String stamp_id;
    public String stamp_token;
    public String user_id;
}
