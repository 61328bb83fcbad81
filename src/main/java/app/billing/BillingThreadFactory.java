/*
 * Wraps the default thread factory and renames each thread it creates with an increasing number,
 * giving billing threads recognisable names.
 */
package app.billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory
        implements ThreadFactory {

    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCount = new AtomicInteger(1);

    public BillingThreadFactory(
            com.android.billingclient.api.b_2 builder
    ) {
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        // The counter starts at 1, so the first thread is named "PlayBillingLibrary-1" and the
        // next "PlayBillingLibrary-2".
        int count = threadCount.getAndIncrement();
        thread.setName(
                new StringBuilder(30).append("PlayBillingLibrary-").append(
                        count).toString()
        );
        return thread;
    }
}
