/*
 * Keeps one NPOptions for the SDK. getOptions builds it from the config's ngsmEnabled switch on
 * first use, unless setOptions came first; setOptions replaces it, then tells every registered
 * listener on the caller's thread.
 */
package kr.co.callalin.npaccount.setting;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the options, read from the settings until new ones are set; setting them tells the listeners. */
public class NPOptionManager {

    public interface OptionChangeListener {
        void onChange(@NonNull NPOptions options);
    }

    private final List<OptionChangeListener> listeners = new CopyOnWriteArrayList<>();
    private NPOptions options;

    public static NPOptionManager getInstance() {
        return Holder.INSTANCE;
    }

    @NonNull
    public synchronized NPOptions getOptions() {
        if (options == null) {
            options = new NPOptions(NXPApplicationConfigManager.getInstance().getServiceSwitch("ngsmEnabled", false));
        }
        return options;
    }

    public void setOptions(@NonNull NPOptions options) {
        synchronized (this) {
            this.options = options;
        }
        // Listeners run after the lock is released, so a listener may call getOptions; the
        // copy-on-write list lets listeners be added while this loop runs.
        for (OptionChangeListener listener : listeners) listener.onChange(options);
    }

    public void addOptionChangeListener(@NonNull OptionChangeListener listener) {
        listeners.add(listener);
    }

    private static final class Holder {
        private static final NPOptionManager INSTANCE = new NPOptionManager();
    }
}
