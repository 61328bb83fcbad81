/*
 * Derives frame timing from the default display's refresh rate and checks how far sampled times
 * drift from frame times. The constructor fixes the periods, and the mutable fields hold the
 * running reference points that isDriftTooLarge reads.
 */
package app.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.WindowManager;

@TargetApi(16)
public final class FrameTimer {

    public final boolean vsyncEnabled;

    public final FrameSampler sampler;

    public final long fallbackPeriod;

    public final long vsyncPeriod;

    public boolean started;

    public long baseTime;

    public long lastSampleTime;

    public long lastFrameTime;

    public long offset;

    public long sampleCount;

    public long totalJitter;

    public FrameTimer(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        double refreshRate;
        // Without a default display the rate is -1, which turns vsync off and leaves sampler null
        // and both periods at -1.
        if (windowManager.getDefaultDisplay() != null) {
            refreshRate = (double) windowManager.getDefaultDisplay().getRefreshRate();
        } else {
            refreshRate = -1.0d;
        }
        this.vsyncEnabled = refreshRate != -1.0d;
        boolean z = this.vsyncEnabled;
        long fallback;
        if (z) {
            this.sampler = FrameSampler.INSTANCE;
            // At 60 Hz this is 1e9 / 60 = 16666666 ns, and fallbackPeriod, 80 percent in integer
            // math, is 1333333280 / 100 = 13333332.
            this.vsyncPeriod = (long) (1.0E9d / refreshRate);
            long period = this.vsyncPeriod;
            fallback = (period * 80) / 100;
        } else {
            this.sampler = null;
            fallback = -1;
            this.vsyncPeriod = -1;
        }
        this.fallbackPeriod = fallback;
    }

    public final boolean isDriftTooLarge(long frameTime, long sampleTime) {
        // Compares the time since offset with the time since baseTime; for example 50000000
        // against 25000000 differs by 25000000, above the 20000000 limit, so the result is true.
        return Math.abs((sampleTime - this.offset) - (frameTime - this.baseTime)) > 20000000;
    }
}
