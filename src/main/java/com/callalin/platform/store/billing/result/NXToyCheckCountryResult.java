/*
 * A result that adds the single flag is_purchasable to NXToyResult's fields.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyCheckCountryResult extends NXToyResult {
    public boolean is_purchasable;
}
