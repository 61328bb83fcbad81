/*
 * Runnable that performs one of thirty short actions on target, picked by kind. Each constructor
 * stores its argument and fixes kind from that argument's type, so run() can cast target back;
 * only kind 9 wraps its argument, in a WeakReference. Most kinds make one call on the target or an
 * object it holds. Kind 14 builds and sends ad inspector JSON, kind 27 runs a collection that
 * skips if one is already running, and kind 28 initialises the shield client once. Locking happens
 * only where an action synchronizes itself.
 */
package app.ads;

import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.zzs;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRunner implements Runnable {

    /**
     * Declared as Object; run() casts it by kind, so kind and target type must stay in step.
     */
    public final Object target;

    // Selects which action run() performs on target.
    public final int kind;

    public TaskRunner(PlayerSession target) {
        this.kind = 1;
        this.target = target;
    }

    /**
     * alternate is not stored; it only selects kind 2, which runs a different action on the same
     * PlayerSession than kind 1.
     */
    public TaskRunner(PlayerSession target, variants.Alternate alternate) {
        this.kind = 2;
        this.target = target;
    }

    public TaskRunner(FlagStore target) {
        this.kind = 17;
        this.target = target;
    }

    public TaskRunner(PendingUpdate target) {
        this.kind = 15;
        this.target = target;
    }

    public TaskRunner(AdLoadNotifier target) {
        this.kind = 3;
        this.target = target;
    }

    public TaskRunner(RemoteNotifier target) {
        this.kind = 12;
        this.target = target;
    }

    public TaskRunner(PendingRefresh target) {
        this.kind = 16;
        this.target = target;
    }

    public TaskRunner(ReadyGate target) {
        this.kind = 7;
        this.target = target;
    }

    public TaskRunner(ManagedComponent target) {
        this.kind = 26;
        this.target = target;
    }

    public TaskRunner(InspectorBridge target) {
        this.kind = 14;
        this.target = target;
    }

    public TaskRunner(ShowTimeoutWatcher target) {
        this.kind = 8;
        this.target = target;
    }

    public TaskRunner(ListenerRelay target) {
        this.kind = 10;
        this.target = target;
    }

    public TaskRunner(HandlerWorker target) {
        this.kind = 29;
        this.target = target;
    }

    public TaskRunner(SignalCollector target) {
        this.kind = 27;
        this.target = target;
    }

    public TaskRunner(ShieldState target) {
        this.kind = 28;
        this.target = target;
    }

    public TaskRunner(BusyFlag target) {
        this.kind = 6;
        this.target = target;
    }

    public TaskRunner(RefreshTarget target) {
        this.kind = 21;
        this.target = target;
    }

    public TaskRunner(EventDrain target) {
        this.kind = 25;
        this.target = target;
    }

    public TaskRunner(Triple target) {
        this.kind = 18;
        this.target = target;
    }

    public TaskRunner(RefreshListener target) {
        this.kind = 24;
        this.target = target;
    }

    public TaskRunner(EventReceiver target) {
        this.kind = 5;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.e5_2 target) {
        this.kind = 22;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.f5_2 target) {
        this.kind = 23;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.j3_2 target) {
        this.kind = 11;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.t2_2 target) {
        this.kind = 0;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.t4_2 target) {
        this.kind = 19;
        this.target = target;
    }

    public TaskRunner(com.google.android.gms.internal.ads.v4_2 target) {
        this.kind = 20;
        this.target = target;
    }

    /**
     * Holding the listener weakly means this task does not keep it reachable; kind 9 does nothing
     * once it has been collected.
     */
    public TaskRunner(com.google.android.gms.internal.ads.z2_2 listener) {
        this.kind = 9;
        this.target = new WeakReference<>(listener);
    }

    public TaskRunner(bindings.Binding target) {
        this.kind = 13;
        this.target = target;
    }

    public TaskRunner(AtomicReference target) {
        this.kind = 4;
        this.target = target;
    }

    /**
     * Allows one collection at a time per SignalCollector: collecting is tested and set under
     * lock, the collection runs outside the lock so other threads are not blocked during it, and
     * the flag is cleared under lock afterwards. A task arriving meanwhile returns at once instead
     * of waiting or queuing a second run.
     */
    private final void runGuarded() {
        synchronized (((SignalCollector) this.target).lock) {
            if (((SignalCollector) this.target).collecting) {
                return;
            }
            ((SignalCollector) this.target).collecting = true;
        }
        // An Exception is reported with code 2023 and -1 instead of propagating, so the flag is
        // still cleared below and later tasks can collect again.
        try {
            SignalCollector.collect((SignalCollector) this.target);
        } catch (Exception e) {
            ((SignalCollector) this.target).reporter.report(2023, -1L, e);
        }
        synchronized (((SignalCollector) this.target).lock) {
            ((SignalCollector) this.target).collecting = false;
        }
    }

    /**
     * Double-checked initialisation: the unlocked null test skips the lock once enabled is set,
     * and the retest inside the lock on ShieldState.initSignal keeps two tasks from both creating
     * the shared static client.
     */
    private final void initAdShield() {
        if (((ShieldState) this.target).enabled != null) {
            return;
        }
        synchronized (ShieldState.initSignal) {
            if (((ShieldState) this.target).enabled != null) {
                return;
            }
            boolean z = false;
            // If reading the flag throws IllegalStateException, the feature stays off.
            try {
                z = ((Boolean) AdFlags.ADSHIELD_ENABLED.value()).booleanValue();
            } catch (IllegalStateException e) {
            }
            if (z) {
                // A Throwable while creating the client also turns the feature off, so enabled
                // becomes true only if the flag is on and the client was created.
                try {
                    ShieldState.client = new ShieldClient(((ShieldState) this.target).config.context, "ADSHIELD", null);
                } catch (Throwable e) {
                    z = false;
                }
            }
            ((ShieldState) this.target).enabled = z;
            // Every path that gets past the retest sets enabled before open() is called on
            // initSignal.
            ShieldState.initSignal.open();
        }
    }

    @Override
    public final void run() {
        int i = this.kind;
        switch (i) {
            case 0:
                com.google.android.gms.internal.ads.t2_2 syncCheck = (com.google.android.gms.internal.ads.t2_2) this.target;
                Objects.requireNonNull(syncCheck);
                // Acts only when zzI() is true; if zze then returns false for the target's o, the
                // stored string and p.o, the preferences get zzJ(false) and an empty zzL, and
                // otherwise nothing changes.
                if (zzs.zzg().getPreferences().zzI()) {
                    String storedValue = zzs.zzg().getPreferences().zzK();
                    if (!zzs.zzm().zze(syncCheck.o, storedValue, syncCheck.p.o)) {
                        zzs.zzg().getPreferences().zzJ(false);
                        zzs.zzg().getPreferences().zzL("");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ((PlayerSession) this.target).owner.player.a();
                return;
            case 2:
                com.google.android.gms.internal.ads.v2_2 player = ((PlayerSession) this.target).owner.player;
                // d() and setting w happen under the player's own lock, so code that also locks
                // the player sees both together.
                synchronized (player) {
                    player.d();
                    player.w = true;
                }
                return;
            case 3:
                AdLoadNotifier notifier = (AdLoadNotifier) this.target;
                LoadListener listener = notifier.listenerHolder.listener;
                // No-op without a listener; a RemoteException from onAdLoaded is logged as a
                // warning and not rethrown.
                if (listener != null) {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        listener.onAdLoaded(notifier.infoProvider.get(), new wrapping.ValueWrapper<>(notifier.context));
                        return;
                    } catch (RemoteException e) {
                        AdLog.warn("RemoteException when notifyAdLoad is called", e);
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                // getAndSet(null) hands the stored Runnable to just one task: if several tasks
                // share this AtomicReference, the first runs it and the rest find null.
                Runnable runnable = (Runnable) ((AtomicReference) this.target).getAndSet(null);
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 5:
                ((EventReceiver) this.target).receive(new CodedEvent(3));
                return;
            case 6:
                ((BusyFlag) this.target).busy = false;
                return;
            case 7:
                ReadyGate gate = (ReadyGate) this.target;
                // Checked and completed under the gate's lock, so these tasks complete the future
                // at most once, with TRUE.
                synchronized (gate) {
                    if (!gate.readyFuture.isDone()) {
                        gate.readyFuture.complete(Boolean.TRUE);
                    }
                }
                return;
            case 8:
                ShowTimeoutWatcher watcher = (ShowTimeoutWatcher) this.target;
                // The failure is reported and timedOut set while holding the watcher's lock, so
                // code locking the watcher sees both or neither.
                synchronized (watcher) {
                    AdLog.info("Timeout waiting for show call succeed to be called.");
                    watcher.onFailure(new AdShowException("Timeout for show call succeed."));
                    watcher.timedOut = true;
                }
                return;
            case 9:
                com.google.android.gms.internal.ads.b3_2 callbackTarget = (com.google.android.gms.internal.ads.z2_2) ((WeakReference) this.target).get();
                if (callbackTarget != null) {
                    callbackTarget.z0(ListenerAction.INSTANCE);
                    return;
                }
                return;
            case 10:
                ((ListenerRelay) this.target).notifyAdEvent();
                return;
            case 11:
                com.google.android.gms.internal.ads.j3_2 container = (com.google.android.gms.internal.ads.j3_2) this.target;
                // The spacer is a full-width, zero-height view created once and reused; it is
                // added to q only when q is not already its parent, so repeated runs do not add it
                // twice.
                if (container.t == null) {
                    View view = new View(container.q.getContext());
                    container.t = view;
                    view.setLayoutParams(new FrameLayout.LayoutParams(-1, 0));
                }
                if (container.q != container.t.getParent()) {
                    FrameLayout frameLayout = container.q;
                    View spacerView = container.t;
                    frameLayout.addView(spacerView);
                    return;
                }
                return;
            case 12:
                RemoteNotifier remoteNotifier = (RemoteNotifier) this.target;
                // A RemoteException from the remote call is logged with the #007 message and
                // swallowed.
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    remoteNotifier.invokeRemote();
                    return;
                } catch (RemoteException e) {
                    AdLog.remoteError("#007 Could not call remote method.", e);
                    return;
                }
            case 13:
                bindings.Binding binding = (bindings.Binding) this.target;
                ((FlagUpdater) binding.target).handler.update((Map) binding.data);
                return;
            case 14:
                InspectorBridge bridge = (InspectorBridge) this.target;
                ScriptChannel channel = bridge.channel;
                InspectorState state = bridge.state;
                JSONObject object;
                // The snapshot is assembled while holding the state's lock so its fields are read
                // together. A JSONException from any put, or from parsing cld or policyViolations
                // as JSON, is reported and logged, and the fields already added are still sent.
                synchronized (state) {
                    object = new JSONObject();
                    try {
                        object.put("platform", "ANDROID");
                        object.put("internalSdkVersion", state.internalSdkVersion);
                        object.put("adapters", state.adapters.toJson());
                        // Expiry is compared in seconds: with networkExtrasExpiry 1000 and a clock
                        // of 1001500 ms, 1001 > 1000, so networkExtras is reset to {} and stays
                        // reset in state.
                        if (state.networkExtrasExpiry < zzs.zzj().currentTimeMillis() / 1000L) {
                            state.networkExtras = "{}";
                        }
                        object.put("networkExtras", state.networkExtras);
                        object.put("adSlots", state.adSlotsJson());
                        object.put("appInfo", state.appInfo.toJson());
                        String cld = zzs.zzg().getPreferences().zzn().cld;
                        if (!TextUtils.isEmpty(cld)) {
                            object.put("cld", new JSONObject(cld));
                        }
                        Flag<Boolean> policyFlag = AdFlags.INSPECTOR_POLICY_VIOLATIONS;
                        FlagConfig config = FlagConfig.INSTANCE;
                        // Policy violations are added only when their flag is on and the text is
                        // non-empty; that check means the concat branch below is the one taken.
                        if (config.reader.read(policyFlag).booleanValue() && !TextUtils.isEmpty(state.policyViolations)) {
                            String violations = String.valueOf(state.policyViolations);
                            AdLog.debug(violations.length() != 0 ? "Policy violation data: ".concat(violations)
                                    : new String("Policy violation data: "));
                            object.put("policyViolations", new JSONObject(state.policyViolations));
                        }
                        Flag<Boolean> interactionFlag = AdFlags.INSPECTOR_INTERACTIONS;
                        // openAction and gesture are added only when the interactions flag is on.
                        if (config.reader.read(interactionFlag).booleanValue()) {
                            object.put("openAction", state.openAction);
                            object.put("gesture", state.gesture);
                        }
                    } catch (JSONException e) {
                        zzs.zzg().reportException(e, "Inspector.toJson");
                        AdLog.error("Ad inspector encountered an error", e);
                    }
                }
                // Sent after the lock is released, so the channel call does not hold the state
                // lock.
                channel.send("window.inspectorInfo", object.toString());
                return;
            case 15:
                ((PendingUpdate) this.target).apply();
                return;
            case 16:
                ((PendingRefresh) this.target).apply();
                return;
            case 17:
                // Passes the result of storage.save() with the label persistFlags to y6_2.f.
                com.google.android.gms.internal.ads.y6_2.f(((FlagStore) this.target).storage.save(), "persistFlags");
                return;
            case 18:
                ((RefreshTarget) ((com.google.android.gms.internal.ads.p4_2) ((Triple) this.target).third).d.q).refresh();
                return;
            case 19:
                ((com.google.android.gms.internal.ads.t4_2) this.target).d.p0(com.google.android.gms.internal.ads.d2_2.n(6, null, null));
                return;
            case 20:
                ((com.google.android.gms.internal.ads.v4_2) this.target).d.p0(com.google.android.gms.internal.ads.d2_2.n(6, null, null));
                return;
            case 21:
                ((RefreshTarget) this.target).refresh();
                return;
            case 22:
                ((com.google.android.gms.internal.ads.e5_2) this.target).d.p0(com.google.android.gms.internal.ads.d2_2.n(6, null, null));
                return;
            case 23:
                ((com.google.android.gms.internal.ads.f5_2) this.target).d.p0(com.google.android.gms.internal.ads.d2_2.n(6, null, null));
                return;
            case 24:
                ((RefreshListener) this.target).refresh();
                return;
            case 25:
                EventDrain drain = (EventDrain) this.target;
                // Removes and delivers items in queue order until the queue is empty, so items
                // added while draining are delivered too; an exception from sink stops the loop
                // and leaves the rest queued.
                while (!drain.queue.isEmpty()) {
                    drain.sink.accept(drain.queue.remove());
                }
                return;
            case 26:
                ((ManagedComponent) this.target).component.refresh();
                return;
            case 27:
                runGuarded();
                return;
            case 28:
                initAdShield();
                return;
            default:
                // Any kind not matched above reaches this branch; the constructors set only 29 for
                // it.
                HandlerWorker worker = (HandlerWorker) this.target;
                Handler handler = HandlerWorker.HANDLER;
                worker.process();
                return;
        }
    }
}
