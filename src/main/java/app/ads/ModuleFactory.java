/*
 * Builds one of two dependency bundles from twelve stored providers, chosen by variant when get()
 * runs. Variant 0 fetches a context, executors, config, response, tracker, transaction, view,
 * signal source and options and builds a u2_2; any other variant reads the same fields as
 * providers of unrelated types and builds an AdLoaderBundle. The field names and generic types
 * therefore fit only variant 0. Nothing is cached: each get() calls the providers again in a fixed
 * order.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ModuleFactory implements ProviderFactory {

    // Selects which object get() builds.
    public final int variant;

    public final Provider<Context> contextProvider;

    public final Provider<Executor> callbackExecutorProvider;

    public final Provider<Executor> executorProvider;

    public final Provider<ScheduledExecutorService> scheduledExecutorProvider;

    public final Provider<AdConfig> configProvider;

    public final Provider<AdResponse> responseProvider;

    public final Provider<EventTracker> trackerProvider;

    public final Provider<TransactionState> transactionProvider;

    public final Provider<View> viewProvider;

    public final Provider<SignalSource> signalProvider;

    public final Provider<TrackingOptions> optionsProvider;

    public final Provider<TrackingSettings> settingsProvider;

    /**
     * Both branches store every argument as given; variant only decides what get() builds, so the
     * providers passed in must have the runtime types that get() casts them to for that variant.
     */
    public ModuleFactory(Provider contextProvider, Provider callbackExecutorProvider, Provider executorProvider, Provider scheduledExecutorProvider, Provider configProvider, Provider responseProvider, Provider trackerProvider, Provider transactionProvider, Provider viewProvider, Provider signalProvider, Provider optionsProvider, Provider settingsProvider, int variant) {
        this.variant = variant;
        if (variant != 1) {
            this.contextProvider = contextProvider;
            this.callbackExecutorProvider = callbackExecutorProvider;
            this.executorProvider = executorProvider;
            this.scheduledExecutorProvider = scheduledExecutorProvider;
            this.configProvider = configProvider;
            this.responseProvider = responseProvider;
            this.trackerProvider = trackerProvider;
            this.transactionProvider = transactionProvider;
            this.viewProvider = viewProvider;
            this.signalProvider = signalProvider;
            this.optionsProvider = optionsProvider;
            this.settingsProvider = settingsProvider;
            return;
        }
        this.contextProvider = contextProvider;
        this.callbackExecutorProvider = callbackExecutorProvider;
        this.executorProvider = executorProvider;
        this.scheduledExecutorProvider = scheduledExecutorProvider;
        this.configProvider = configProvider;
        this.responseProvider = responseProvider;
        this.trackerProvider = trackerProvider;
        this.transactionProvider = transactionProvider;
        this.viewProvider = viewProvider;
        this.signalProvider = signalProvider;
        this.optionsProvider = optionsProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object get() {
        switch (this.variant) {
            case 0: {
                // contextProvider must be a ContextFactory here, and configProvider and
                // responseProvider the matching factories below; any other provider type fails
                // with ClassCastException.
                Context context = ((ContextFactory) this.contextProvider).create();
                TaskExecutor executorService = AdExecutors.BACKGROUND;
                // Throws NullPointerException with this message if AdExecutors.BACKGROUND is null;
                // the default branch checks it the same way.
                Objects.requireNonNull(executorService, "Cannot return null from a non-@Nullable @Provides method");
                Executor executor = this.executorProvider.get();
                ScheduledExecutorService scheduledService = this.scheduledExecutorProvider.get();
                AdConfig adConfig = ((AdConfigFactory) this.configProvider).create();
                AdResponse adResponse = ((AdResponseFactory) this.responseProvider).create();
                EventTracker tracker = this.trackerProvider.get();
                TransactionState transaction = this.transactionProvider.get();
                View view = this.viewProvider.get();
                SignalSource signalSource = this.signalProvider.get();
                TrackingOptions options = this.optionsProvider.get();
                TrackingSettings settings = new TrackingSettings();
                // Arguments follow the order in which the values were fetched above, with null as
                // the last one.
                return new com.google.android.gms.internal.ads.u2_2(context, executorService, executor, scheduledService, adConfig, adResponse, tracker, transaction, view, signalSource, options, settings, null);
            }
            default: {
                // From here each field is cast by position: contextProvider must be a
                // RequestContextFactory, callbackExecutorProvider a RequestParamsFactory,
                // scheduledExecutorProvider a BindingFactory and so on; the (Object) casts allow
                // casting a field to a type unrelated to its declared one, and a provider of the
                // wrong type fails at runtime with ClassCastException.
                RequestContext requestContext = ((RequestContextFactory) (Object) this.contextProvider).get();
                RequestParams requestParams = ((RequestParamsFactory) (Object) this.callbackExecutorProvider).create();
                // executorProvider, responseProvider, trackerProvider and settingsProvider are not
                // cast themselves; the values they return must be a ResponseParser, RenderState,
                // AdConfig and MediationConfig respectively.
                ResponseParser responseParser = (ResponseParser) this.executorProvider.get();
                bindings.Binding binding = ((BindingFactory) (Object) this.scheduledExecutorProvider).get();
                AdClient adClient = ((AdClientFactory) this.configProvider).get();
                RenderState renderState = (RenderState) this.responseProvider.get();
                AdConfig adConfig = (AdConfig) this.trackerProvider.get();
                com.google.android.gms.internal.ads.k1_2 component = ((ComponentFactory) (Object) this.transactionProvider).get();
                CallbackRegistry callbackRegistry = ((CallbackRegistryFactory) (Object) this.viewProvider).get();
                TaskExecutor executor = AdExecutors.BACKGROUND;
                Objects.requireNonNull(executor, "Cannot return null from a non-@Nullable @Provides method");
                LoadOptions loadOptions = ((LoadOptionsFactory) (Object) this.optionsProvider).get();
                MediationConfig mediationConfig = (MediationConfig) this.settingsProvider.get();
                // The twelve values go in the order fetched, and a fresh bundle is returned on
                // each call.
                AdLoaderBundle bundle = new AdLoaderBundle<>(requestContext, requestParams, responseParser, binding, adClient, renderState, adConfig, component, callbackRegistry, executor, loadOptions, mediationConfig);
                return bundle;
            }
        }
    }
}
