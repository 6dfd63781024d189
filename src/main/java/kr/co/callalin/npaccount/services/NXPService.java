/*
 * Reads the useSimpleSignUp and canDeleteKRPCAccount switches from the application config on each
 * call, with false as the default; one instance is built lazily through the holder.
 */
package kr.co.callalin.npaccount.services;

import com.callalin.core.android.NXPApplicationConfigManager;

/** The service switches of the settings. */
public class NXPService {

    public static NXPService getInstance() {
        return Holder.INSTANCE;
    }

    public boolean useSimpleSignUp() {
        return NXPApplicationConfigManager.getInstance().getServiceSwitch("useSimpleSignUp", false);
    }

    public boolean canDeleteKRPCAccount() {
        return NXPApplicationConfigManager.getInstance().getServiceSwitch("canDeleteKRPCAccount", false);
    }

    private static final class Holder {
        private static final NXPService INSTANCE = new NXPService();
    }
}
