/*
 * A process-wide instance wraps causes in NxDatabaseException and reports exceptions through
 * NxLogcat's error log; it keeps no state.
 */
package com.callalin.nexonanalyticssdk.exception;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

/** Makes and records the analytics' exceptions. */
public class NxExceptionManager {

    public static NxExceptionManager getInstance() {
        return Holder.INSTANCE;
    }

    public NxDatabaseException createNxDatabaseException(Throwable cause) {
        return new NxDatabaseException(cause);
    }

    /** Writes the exception to the log. */
    public void writeException(Exception e) {
        // A wrapped exception is reported by its cause, so an NxDatabaseException shows the
        // underlying failure rather than itself.
        NxLogcat.e("NxDatabaseException : " + (e.getCause() != null ? e.getCause() : e));
    }

    private static final class Holder {
        private static final NxExceptionManager INSTANCE = new NxExceptionManager();
    }
}
