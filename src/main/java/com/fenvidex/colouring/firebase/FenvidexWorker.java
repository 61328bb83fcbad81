/*
 * WorkManager job queued by the messaging service. doWork does nothing and reports success right
 * away, so each queued request finishes as soon as it runs.
 */
package com.fenvidex.colouring.firebase;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class FenvidexWorker extends Worker {
    public FenvidexWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
