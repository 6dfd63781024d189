package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that swallows bursts: onSwallowClick runs once for clicks less than 500 ms apart. */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long BURST_MILLIS = 500;
    private long lastClickTime = -BURST_MILLIS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        boolean inBurst = now - lastClickTime < BURST_MILLIS;
        lastClickTime = now;
        if (!inBurst) {
            onSwallowClick(v);
        }
    }

    protected abstract void onSwallowClick(View v);
}
