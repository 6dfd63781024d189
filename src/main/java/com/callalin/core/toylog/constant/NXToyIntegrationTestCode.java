package com.callalin.core.toylog.constant;

/** Codes of the integration test log (ToyLog.it). */
public enum NXToyIntegrationTestCode {
    UseNGSM
}
