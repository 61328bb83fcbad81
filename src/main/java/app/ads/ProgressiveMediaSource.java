/*
 * Single-period media source reading one Uri. prepareSource stores the listener and announces a
 * first timeline, and onTimelineChanged forwards later timelines to it. createPeriod builds an
 * ExtractorPeriod, releasePeriod stops that period's loading and releaseSource drops the listener.
 * onTimelineChanged calls delegate without a null check, so it needs prepareSource to have run and
 * releaseSource not yet.
 */
package app.ads;

import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public final class ProgressiveMediaSource implements MediaSource, SourceListener {
    /**
     * Scratch Period refilled by each onTimelineChanged call.
     */
    public final Period period;
    public final Uri uri;
    public final ExtractorFactory dataSource;
    public SourceListener delegate;
    public boolean hasDuration;
    public final DataSourceFactory factory;
    public final Handler eventHandler;
    public final SourceEventListener eventListener;
    public final int tag;
    public final int retryCount;

    public ProgressiveMediaSource(Uri uri, DataSourceFactory factory, ExtractorFactory dataSource, int retryCount, Handler eventHandler, SourceEventListener eventListener, int tag) {
        this.uri = uri;
        this.factory = factory;
        this.dataSource = dataSource;
        this.retryCount = retryCount;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.tag = tag;
        period = new Period();
    }

    @Override
    public final void verifySource() {
    }

    @Override
    public final void releasePeriod(MediaPeriod period) {
        ExtractorPeriod extractorPeriod = (ExtractorPeriod) period;
        com.google.android.gms.internal.ads.k1_2 extractorHolder = extractorPeriod.extractorHolder;
        Triple loader = extractorPeriod.loader;
        cleanup.ReleaseTask releaseTask = new cleanup.ReleaseTask(extractorPeriod, extractorHolder);
        // Cancels any running load, queues the release task and shuts the loader's executor down;
        // shutdown still runs tasks already queued, so the release task runs but nothing later can
        // be submitted.
        LoadTask currentTask = (LoadTask) loader.second;
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        ((ExecutorService) loader.first).execute(releaseTask);
        ((ExecutorService) loader.first).shutdown();
        extractorPeriod.handler.removeCallbacksAndMessages(null);
        extractorPeriod.released = true;
    }

    @Override
    public final MediaPeriod createPeriod(int index, BufferAllocator allocator) {
        com.google.android.gms.internal.ads.d9_2.d(index == 0);
        // Each period gets a new data source and new extractors.
        return new ExtractorPeriod(uri, factory.createDataSource(), dataSource.createExtractors(), retryCount, eventHandler, eventListener, this, allocator, tag);
    }

    @Override
    public final void releaseSource() {
        delegate = null;
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest) {
        timeline.getPeriod(0, period, false);
        // A duration equal to Long.MIN_VALUE + 1 counts as not real. Once a timeline with a real
        // duration has been forwarded, hasDuration is true and a later timeline without one is
        // dropped; while hasDuration is false any timeline is forwarded. The manifest is not
        // passed on.
        boolean hasRealDuration = period.durationUs != -9223372036854775807L;
        if (!hasDuration || hasRealDuration) {
            hasDuration = hasRealDuration;
            delegate.onTimelineChanged(timeline, null);
        }
    }

    @Override
    public final void prepareSource(Player player, boolean isTopLevelSource, SourceListener delegate) {
        this.delegate = delegate;
        // Sent straight to delegate without touching hasDuration.
        delegate.onTimelineChanged(new SinglePeriodTimeline(-9223372036854775807L), null);
    }
}
