package com.callalin.core.android;

/** The App Set ID lookup's answer. */
public interface NXPDeviceListener {
    void onSuccessGetAppSetId(int appSetScope, String appSetId);

    void onFailureGetAppSetId(int resultCode, String errorMessage);
}
