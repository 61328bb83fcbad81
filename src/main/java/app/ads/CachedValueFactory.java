/*
 * Supplies the listener set from listenerProvider wrapped in an ExecutorBound tied to
 * AdExecutors.CALLBACK; both variant branches store and build the same things, and module is not
 * stored.
 */
package app.ads;

public final class CachedValueFactory implements ProviderFactory {

    public final Provider<AdListenerSet> listenerProvider;

    public final int variant;

    public CachedValueFactory(ComponentModule module, Provider listenerProvider, int variant) {
        this.variant = variant;
        if (variant != 1) {
            this.listenerProvider = listenerProvider;
        } else {
            this.listenerProvider = listenerProvider;
        }
    }

    /**
     * Each call reads the provider again and returns a new wrapper.
     */
    @Override
    public final Object get() {
        switch (this.variant) {
            case 0:
                AdListenerSet listeners = this.listenerProvider.get();
                return new ExecutorBound<>(listeners, AdExecutors.CALLBACK);
            default:
                AdListenerSet defaultListeners = this.listenerProvider.get();
                return new ExecutorBound<>(defaultListeners, AdExecutors.CALLBACK);
        }
    }
}
