package kr.co.callalin.npaccount.auth;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;

/** The sign-in providers, by login type. */
public class NXPProviderManager {
    private final NPNexonCom nexonCom = new NPNexonCom();

    public static NXPProviderManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The provider of a login type; null for a type without one. */
    @Nullable
    public NPAuthPlugin getProvider(int loginType) {
        return loginType == NXToyLoginType.LoginTypeNXCom.getValue() ? nexonCom : null;
    }

    private static final class Holder {
        private static final NXPProviderManager INSTANCE = new NXPProviderManager();
    }
}
