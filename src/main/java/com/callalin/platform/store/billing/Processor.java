package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * @hide
 * Hook run by Order before every state.
 */
class Processor {
    static void willProcess(Transaction transaction) {
        ToyLog.dd("[Processor] state:" + transaction.getState());
    }
}
