/*
 * Packs many unrelated deferred actions into one Runnable so they can be posted to a handler or
 * executor as the same type. Each constructor records a fixed type tag together with its argument,
 * and run() switches on that tag to cast the argument back and perform the matching action. The
 * billing cases report SERVICE_TIMEOUT to their waiting listener or connection, while the others
 * release media, notify ad listeners of failure, send queued reports or adjust a view. Nothing is
 * shared between instances except the static and singleton objects individual cases reach through.
 */
package app.billing;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewParent;

import ads.AdLoadCallbackHolder;
import ads.AdLoaderHolder;
import ads.AdStateHolder;
import ads.AdsLog;
import ads.ExtractorHolder;
import ads.ForegroundListener;
import ads.PendingAction;
import ads.QueryCallbackHolder;
import ads.QueryResultCallback;
import ads.ReleasableMedia;
import ads.RemoteAdListener;
import ads.RemoteClientHolder;
import ads.ReportTarget;
import ads.SampleBuffer;
import ads.TaskTracker;
import ads.TrackedTask;

import com.google.android.gms.ads.internal.overlay.zzl;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.common.api.internal.a0_2;
import com.google.android.gms.internal.ads.g2_2;
import com.google.android.gms.internal.ads.h2_2;
import com.google.android.gms.internal.ads.k0_2;
import com.google.android.gms.internal.ads.o2_2;
import com.google.android.gms.internal.ads.p0_2;
import com.google.android.gms.internal.ads.q2_2;
import com.fenvidex.colouring.PackActivity$BillingResultHandler;
import com.fenvidex.colouring.PackActivity$PurchaseHelper$PurchasesHandler;

import connection.ConnectionCallbacks;
import connection.ConnectionHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DeferredTask implements Runnable {

    /**
     * Chosen by the constructor and never changed; it tells run() which cast and action to apply
     * to target.
     */
    public final int taskType;
    /**
     * Stored as Object because the overloads accept unrelated types; run() casts it back according
     * to taskType.
     */
    public final Object target;

    /**
     * Each overload pairs one argument type with one tag number, and the tag must match the case
     * in run() that casts to that same type, or run() fails with a ClassCastException.
     */
    public DeferredTask(AdLoadCallbackHolder target) {
        this.taskType = 18;
        this.target = target;
    }

    public DeferredTask(QueryCallbackHolder target) {
        this.taskType = 19;
        this.target = target;
    }

    public DeferredTask(AdStateHolder target) {
        this.taskType = 14;
        this.target = target;
    }

    public DeferredTask(PendingAction target) {
        this.taskType = 23;
        this.target = target;
    }

    public DeferredTask(RemoteAdListener target) {
        this.taskType = 20;
        this.target = target;
    }

    public DeferredTask(TrackedTask target) {
        this.taskType = 25;
        this.target = target;
    }

    public DeferredTask(RemoteClientHolder target) {
        this.taskType = 22;
        this.target = target;
    }

    public DeferredTask(ReleasableMedia target) {
        this.taskType = 13;
        this.target = target;
    }

    public DeferredTask(AdLoaderHolder target) {
        this.taskType = 17;
        this.target = target;
    }

    public DeferredTask(zzl target) {
        this.taskType = 4;
        this.target = target;
    }

    public DeferredTask(zzb target) {
        this.taskType = 5;
        this.target = target;
    }

    public DeferredTask(zzj target) {
        this.taskType = 6;
        this.target = target;
    }

    public DeferredTask(a0_2 target) {
        this.taskType = 11;
        this.target = target;
    }

    public DeferredTask(com.google.android.gms.common.api.internal.f_2 target) {
        this.taskType = 8;
        this.target = target;
    }

    public DeferredTask(g2_2 target) {
        this.taskType = 24;
        this.target = target;
    }

    public DeferredTask(k0_2 target) {
        this.taskType = 21;
        this.target = target;
    }

    public DeferredTask(com.google.android.gms.internal.ads.n_2 target) {
        this.taskType = 15;
        this.target = target;
    }

    public DeferredTask(o2_2 target) {
        this.taskType = 26;
        this.target = target;
    }

    public DeferredTask(q2_2 target) {
        this.taskType = 29;
        this.target = target;
    }

    public DeferredTask(com.google.android.gms.internal.ads.v_2 target) {
        this.taskType = 16;
        this.target = target;
    }

    public DeferredTask(BillingResultListener target) {
        this.taskType = 1;
        this.target = target;
    }

    public DeferredTask(PurchasesResultListener target) {
        this.taskType = 2;
        this.target = target;
    }

    public DeferredTask(SkuDetailsResponseListener target) {
        this.taskType = 3;
        this.target = target;
    }

    public DeferredTask(BillingServiceConnection target) {
        this.taskType = 0;
        this.target = target;
    }

    public DeferredTask(Runnable target) {
        this.taskType = 12;
        this.target = target;
    }

    public DeferredTask(String target) {
        this.taskType = 27;
        this.target = target;
    }

    public DeferredTask(ConnectionHandler target) {
        this.taskType = 10;
        this.target = target;
    }

    public DeferredTask(tasks.CompletionSource target) {
        this.taskType = 7;
        this.target = target;
    }

    public DeferredTask(dynamic.ObjectHandle target) {
        this.taskType = 28;
        this.target = target;
    }

    @Override
    public final void run() {

        // Tag 29 (the q2_2 overload) has no case label of its own and is handled by default.
        switch(this.taskType) {
            // Clears two state fields on the connection's client before delivering the timeout
            // result, so the connection's client state is reset before the result is delivered.
            case 0: {
                BillingServiceConnection connection = (BillingServiceConnection) this.target;
                connection.client.a = 0;
                connection.client.f = null;
                connection.deliverResult(BillingResults.SERVICE_TIMEOUT);
                break;
            }
            // Cases 1 to 3 give a waiting billing listener the SERVICE_TIMEOUT result in place of
            // a real response.
            case 1: {
                BillingResultListener listener = (BillingResultListener) this.target;
                BillingResult billingResult = BillingResults.SERVICE_TIMEOUT;
                ((PackActivity$BillingResultHandler) listener).onBillingResult(billingResult);
                break;
            }
            case 2: {
                PurchasesResultListener listener = (PurchasesResultListener) this.target;
                BillingResult billingResult = BillingResults.SERVICE_TIMEOUT;
                playbilling.ReadOnlyIterator emptyIterator = playbilling.ReadOnlyList.emptyIterator;
                playbilling.ReadOnlyList emptyList = playbilling.ArrayReadOnlyList.empty;
                ((PackActivity$PurchaseHelper$PurchasesHandler) listener).onPurchasesResult(billingResult, emptyList);
                break;
            }
            case 3: {
                SkuDetailsResponseListener listener = (SkuDetailsResponseListener) this.target;
                BillingResult billingResult = BillingResults.SERVICE_TIMEOUT;
                listener.onSkuDetailsResponse(billingResult, null);
                break;
            }
            case 4: {
                zzl overlay = (zzl) this.target;
                overlay.q1();
                break;
            }
            case 5: {
                zzb task = (zzb) this.target;
                Thread.currentThread();
                task.zza();
                break;
            }
            case 6: {
                zzj util = (zzj) this.target;
                util.zzb();
                break;
            }
            // Fails the pending source with an IOException whose message is "TIMEOUT".
            case 7: {
                tasks.CompletionSource source = (tasks.CompletionSource) this.target;
                String message1 = "TIMEOUT";
                // The "No response" warning is logged only when trySetError returns true; a false
                // result produces no log.
                if (source.trySetError(new IOException(message1))) {
                    String message2 = "No response";
                    Log.w("Rpc", message2);
                }
                break;
            }
            // Cancels one notification from the stored context, guarded by a shared atomic flag.
            case 8: {
                com.google.android.gms.common.api.internal.f_2 f = (com.google.android.gms.common.api.internal.f_2) this.target;
                Context context = f.c;
                // getAndSet(true) returns the old value, so only the caller that flips the flag
                // from false goes on to cancel; later runs skip while it stays true.
                if (!playservices.NotificationState.canceled.getAndSet(
                    true
                )) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE
                        );
                        // getSystemService may return null, and a SecurityException from
                        // cancelling is swallowed, so this case cannot throw from either.
                        if (notificationManager != null) {
                            notificationManager.cancel(
                                10436
                            );
                        }
                    } catch (SecurityException e) {
                        // OK, nothing to do.
                    }
                }
                break;
            }
            // Reports a ConnectionStatus built with code 4 to the handler's callbacks.
            case 10: {
                ConnectionHandler handler = (ConnectionHandler) this.target;
                ConnectionCallbacks callbacks = handler.callbacks;
                playservices.ConnectionStatus status = new playservices.ConnectionStatus(
                    4
                );
                ((com.google.android.gms.common.api.internal.c_2.c_3) callbacks).b(status);
                break;
            }
            // The static call runs while holding the client's lock; the lock is released on both
            // the normal and the exception path, and the exception is then rethrown.
            case 11: {
                a0_2 client = (a0_2) this.target;
                client.A.lock();
                try {
                    a0_2.m(client);
                    client.A.unlock();
                } catch (Throwable th) {
                    client.A.unlock();
                    throw th;
                }
                break;
            }
            case 12:
                // Resets this thread to default priority before running the wrapped Runnable, so
                // the work does not inherit whatever priority the thread had.
                android.os.Process.setThreadPriority(0);
                ((Runnable) this.target).run();
                break;
            // Releases a media source: every buffer is reset with true and loses its session and
            // session format, then the extractor holder drops its extractor and input.
            case 13: {
                com.google.android.gms.internal.ads.d_2 source = (com.google.android.gms.internal.ads.d_2) this.target;

                SampleBuffer[] buffers = source.D;
                int bufferCount = buffers.length;
                // An empty buffer array skips the loop and only the holder is cleared.
                for(int index = 0; index < bufferCount; ++index) {
                    SampleBuffer buffer = buffers[index];
                    buffer.reset(true);
                    if(buffer.session != null) {
                        buffer.session = null;
                        buffer.sessionFormat = null;
                    }
                }

                ExtractorHolder holder = source.w;
                if(holder.extractor != null) {
                    holder.extractor = null;
                }
                holder.input = null;

                break;
            }
            case 14: {
                AdStateHolder stateHolder = (AdStateHolder) this.target;
                stateHolder.transitionTo(3);
                break;
            }
            // Under the monitor's lock, reports the app as backgrounded only when both flags are
            // set, and clears the first flag so a second run logs "still foreground" instead.
            case 15: {
                com.google.android.gms.internal.ads.n_2 monitor = (com.google.android.gms.internal.ads.n_2) this.target;
                synchronized(monitor.q) {
                    if(monitor.r && monitor.s) {
                        monitor.r = false;
                        String message = "App went background";
                        AdsLog.debug(message);
                        for(ForegroundListener listener : monitor.t) {
                            // A listener that throws is logged and skipped, so the remaining
                            // listeners are still notified.
                            try {
                                listener.onForegroundChanged(false);
                            } catch (Exception e) {
                                AdsLog.logException("", e);
                            }
                        }
                    } else {
                        AdsLog.debug("App is still foreground");
                    }
                }
                break;
            }
            case 16: {
                com.google.android.gms.internal.ads.v_2 task = (com.google.android.gms.internal.ads.v_2) this.target;
                com.google.android.gms.internal.ads.v_2.d(task);
                break;
            }
            // Cases 17 and 18 report load failure code 1 to a listener if one is set; a
            // RemoteException is logged as a warning and not rethrown.
            case 17: {
                AdLoaderHolder holder = (AdLoaderHolder) this.target;
                if(holder.adLoader.listener != null) {
                    try {
                        holder.adLoader.listener.onAdFailedToLoad(1);
                    } catch (RemoteException e) {
                        String message2 = "Could not notify onAdFailedToLoad event.";
                        AdsLog.warnWithCause(message2, e);
                    }
                }
                break;
            }
            case 18: {
                AdLoadCallbackHolder holder = (AdLoadCallbackHolder) this.target;
                if(holder.listener != null) {
                    try {
                        holder.listener.onAdFailedToLoad(1);
                    } catch (RemoteException e) {
                        String message3 = "Could not notify onAdFailedToLoad event.";
                        AdsLog.warnWithCause(message3, e);
                    }
                }
                break;
            }
            // A set callback receives an empty list as its result; a RemoteException is only
            // logged.
            case 19: {
                QueryCallbackHolder holder = (QueryCallbackHolder) this.target;
                QueryResultCallback callback = holder.callback;
                if(callback != null) {
                    try {
                        callback.onComplete(Collections.emptyList());
                    } catch (RemoteException e) {
                        AdsLog.warnWithCause("Could not notify onComplete event.", e);
                    }
                }
                break;
            }
            case 20: {
                RemoteAdListener listener = (RemoteAdListener) this.target;
                // A null target is skipped, so posting this task for a missing listener does
                // nothing.
                if(listener != null) {
                    try {
                        listener.onFailure(1);
                    } catch (RemoteException e) {
                        AdsLog.warnRemoteFailure("#007 Could not call remote method.", e);
                    }
                }
                break;
            }
            // Runs until interrupted: each report is taken in turn, turned into a string from the
            // reporter's base parameters and the report's own map, and sent to its destination.
            case 21: {
                k0_2 reporter = (k0_2) this.target;
                while(true) {
                    try {
                        // take() is expected to wait for the next report; its InterruptedException
                        // is the only way out of the loop.
                        p0_2 report = (p0_2) reporter.a.take();
                        ReportTarget destination = (ReportTarget) report.b();
                        // Reports whose destination has an empty or null url are dropped without
                        // sending.
                        if(!TextUtils.isEmpty(destination.url)) {
                            LinkedHashMap baseParams = reporter.b;
                            Map params;
                            Object lock = report.c;
                            // The report's parameter map is read under the report's own lock so it
                            // is not changed while being fetched.
                            synchronized (lock) {
                                zzs.zzg().a();
                                params = report.b;
                            }
                            String reportUrl = reporter.a(baseParams, params);
                            reporter.b(reportUrl, destination);
                        }
                    } catch(InterruptedException e) {
                        AdsLog.warnWithCause("CsiReporter:reporter interrupted", e);
                        break;
                    }
                }
                break;
            }
            // Disconnects the client, then flushes pending Binder commands from this thread to the
            // driver so the disconnect goes out without waiting for later traffic.
            case 22: {
                RemoteClientHolder holder = (RemoteClientHolder) this.target;
                if(holder.client != null) {
                    holder.client.disconnect();
                    Binder.flushPendingCommands();
                }
                break;
            }
            case 23: {
                PendingAction action = (PendingAction) this.target;
                action.execute();
                break;
            }
            // Detaches the spinner view if its flag allows and it has a parent, then times a frame
            // grab from the stored bitmap.
            case 24: {
                g2_2 view = (g2_2) this.target;
                h2_2 spinner = (h2_2) view;
                boolean detachEnabled = spinner.v;
                if(detachEnabled) {
                    boolean attached = false;
                    ViewParent viewParent = spinner.E.getParent();
                    boolean hasParent = viewParent != null;
                    if(hasParent) {
                        attached = true;
                    }

                    if(attached) {
                        spinner.p.removeView(spinner.E);
                    }
                }

                Bitmap bitmap = spinner.D;
                if(bitmap != null) {
                    long time1 = zzs.zzj().b();
                    Bitmap bitmap2 = spinner.u.getBitmap(spinner.D);
                    if(bitmap2 != null) {
                        // A non-null grabbed frame sets a flag on the spinner; a null one leaves
                        // it as it was.
                        spinner.F = true;
                    }
                    // The elapsed time is the difference of two clock readings around the grab;
                    // the log text treats it as milliseconds.
                    long time2 = zzs.zzj().b() - time1;
                    if (zze.zzc()) {
                        StringBuilder sb = new StringBuilder(46);
                        sb.append("Spinner frame grab took ");
                        sb.append(time2);
                        sb.append("ms");
                        zze.zza(sb.toString());
                    }

                    // Exceeding the spinner's threshold stops the spinner and drops its bitmap;
                    // for example a 120 ms grab against a threshold of 100 also records "120"
                    // under "spinner_jank" when a report is attached.
                    if(time2 > spinner.t) {
                        String message1 = "Spinner frame grab crossed jank threshold! Suspending spinner.";
                        AdsLog.warn(message1);
                        spinner.y = false;
                        spinner.D = null;
                        p0_2 report = spinner.r;
                        if(report != null) {
                            String message2 = Long.toString(time2);
                            report.c("spinner_jank", message2);
                        }
                    }
                }
                break;
            }
            // Removes the task from the shared tracker's active set once it has finished.
            case 25: {
                TaskTracker tracker = zzs.zzy();
                TrackedTask task = (TrackedTask) this.target;
                tracker.activeTasks.remove(task);
                break;
            }
            // Calls into the web view's inner object, then notifies its overlay if it has one.
            case 26: {
                o2_2 webView = (o2_2) this.target;
                webView.o.T();
                zzl overlay = webView.o.j();
                if(overlay != null) {
                    overlay.zzv();
                }
                break;
            }
            // Sends a one-off event report carrying sdkVersion and the event as "ue", unless the
            // reporter's set already contains that event.
            case 27: {
                String event = (String) this.target;
                int staticValue = o2_2.Q;
                k0_2 reporter = zzs.zzg().a();
                if(!reporter.g.contains(event)) {
                    LinkedHashMap params = new LinkedHashMap();
                    params.put("sdkVersion", reporter.f);
                    params.put("ue", event);
                    String reportUrl = reporter.a(reporter.b, params);
                    // No destination is given here, unlike the queued reports in case 21.
                    reporter.b(reportUrl, (ReportTarget) null);
                }
                break;
            }
            // Passes the wrapped handle to the singleton obtained from zzs.zzr().
            case 28: {
                dynamic.ObjectHandle handle = (dynamic.ObjectHandle) this.target;

                zzs.zzr().l(handle);
                break;
            }
            // Reached by tag 29; any tag not listed above also lands here and fails at the cast
            // unless target is a q2_2.
            default: {

                q2_2 view = (q2_2) this.target;
                q2_2.t0(view);
            }
        }
    }
}
