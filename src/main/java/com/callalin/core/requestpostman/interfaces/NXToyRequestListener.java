package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NXToyRequestListener {
    /** Called on the main thread with an instance of the request's result class (a failure too, when it can be made). */
    void onComplete(NXToyResult result);
}
