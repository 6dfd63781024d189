/*
 * Result of the restore request: a list of unfinished paid stamps, each with its products,
 * quantity and two encoded payloads.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

public class NXToyRestoreResult extends NXToyResult {
    public List<RestoreStamp> restore_stamps;

    /** A paid stamp not yet finished; the payloads are base64 of their JSON. */
    public static class RestoreStamp {
        public String stamp_id;
        public String stamp_token;
        public List<String> product_ids;
        public int quantity;
        public String service_payload;
        public String stamp_payload;

        @Override
        public String toString() {
            // Leaves out the token and both payloads; a null product_ids prints as "null".
            return "stamp_id:" + stamp_id + ", product_ids:" + product_ids + ", quantity:" + quantity;
        }
    }
}
