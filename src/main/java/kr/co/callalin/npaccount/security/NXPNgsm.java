/*
 * Wraps the native Ngsm library in a singleton that does nothing when the library can't be linked
 * or the option turns it off. The static block registers an application-created callback. That
 * callback reads the enabled flag from the option manager, keeps it current through an
 * option-change listener, and subscribes to process resume and pause so they are forwarded to the
 * native side. initialize and run either call the native library and complete from its result
 * callback, or complete at once when the library is unavailable or disabled. Either way the
 * callback runs on the UI thread, and every entry point reads the shared enabled flag.
 */
package kr.co.callalin.npaccount.security;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.ngsm.Ngsm;

import kr.co.callalin.npaccount.listener.AsyncEmptyCallback;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

public class NXPNgsm {
    static {
        NXPApplicationLifeCycleManager lifeCycleManager = NXPApplicationLifeCycleManager.getInstance();
        NXPNgsm ngsm = NXPNgsm.getInstance();
        lifeCycleManager.addApplicationLifecycleCallbacks(application -> ngsm.onApplicationCreated(application));
    }

    /**
     * Set once by the constructor; when false, no entry point touches Ngsm.
     */
    private boolean hasLibrary;
    /**
     * Stays false until onApplicationCreated reads the options, so initialize and run skip the
     * native calls before then.
     */
    private boolean enabled;

    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            if (!enabled) return;
            ToyLog.dd("ngsmResume");
            Ngsm.getInst().ngsmResume();
        }

        @Override
        public void onPause() {
            if (!enabled) return;
            ToyLog.dd("ngsmPause");
            Ngsm.getInst().ngsmPause();
        }
    };

    public static NXPNgsm getInstance() {
        return NXPNgsm.Holder.INSTANCE;
    }

    private void onApplicationCreated(Application application) {
        // Without the library no option listener or process observer is registered, so enabled
        // stays false for the whole process.
        if (!hasLibrary) return;
        NPOptionManager optionManager = NPOptionManager.getInstance();
        enabled = optionManager.getOptions().isNgsmEnabled();
        optionManager.addOptionChangeListener(options -> onUpdateOption(options));
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
    }

    private void onUpdateOption(@NonNull NPOptions options) {
        ToyLog.dd("onUpdateOption :" + options);
        enabled = options.isNgsmEnabled();
    }

    public void initialize(@NonNull final Activity activity, final int reqID, @NonNull final AsyncEmptyCallback callback) {
        if (!hasLibrary || !enabled) {
            ToyLog.dd("ngsm hasLibrary:" + hasLibrary + ", enabled:" + enabled);
            // The skip path also completes on the UI thread, so callers see the same threading
            // whether or not Ngsm ran.
            activity.runOnUiThread(callback::onComplete);
            return;
        }
        ToyLog.it(NXToyIntegrationTestCode.UseNGSM, "initialize ngsm. native version:" + Ngsm.getInst().getNativeVersion());
        Ngsm.getInst().ngsmInit(activity, reqID, result -> {
            ToyLog.d("ngsmInit completed. response:" + result.getResponse() + ", message:" + result.getMessage());
            activity.runOnUiThread(callback::onComplete);
        });
    }

    public void run(@NonNull final String urlWithoutArgument, @NonNull final String argument,
                    @NonNull final AsyncEmptyCallback callback) {
        if (!hasLibrary || !enabled) {
            ToyLog.dd("ngsm hasLibrary:" + hasLibrary + ", enabled:" + enabled);
            NXActivityUtil.runOnUiThread(callback::onComplete);
            return;
        }
        ToyLog.d("ngsmRun");
        Ngsm.getInst().ngsmRun(urlWithoutArgument, argument, result -> {
            ToyLog.d("ngsmRun completed. response:" + result.getResponse() + ", message:" + result.getMessage());
            NXActivityUtil.runOnUiThread(callback::onComplete);
        });
    }

    private NXPNgsm() {
        try {
            // The first native call is the probe: if the library can't be linked it throws
            // UnsatisfiedLinkError, which is caught below.
            ToyLog.dd("ngsm native version:" + Ngsm.getInst().getNativeVersion());
            hasLibrary = true;
        } catch (UnsatisfiedLinkError e) {
            ToyLog.d("libngsm.so file not found");
            hasLibrary = false;
        }
    }

    private static final class Holder {
        private static final NXPNgsm INSTANCE = new NXPNgsm();
    }
}
