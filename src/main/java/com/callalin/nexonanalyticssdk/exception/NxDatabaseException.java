package com.callalin.nexonanalyticssdk.exception;

/** A failure of the log store, with its cause. */
public class NxDatabaseException extends Exception {
    public NxDatabaseException(Throwable cause) {
        super(cause);
    }
}
