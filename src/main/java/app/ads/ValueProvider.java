/*
 * Returns binding.data as an AdCallback on each get(), reading it afresh every time.
 */
package app.ads;

import java.util.Objects;

public final class ValueProvider implements ProviderFactory {

    public final bindings.Binding binding;

    public ValueProvider(bindings.Binding binding) {
        this.binding = binding;
    }

    @Override
    public final Object get() {
        // A value that is not an AdCallback throws ClassCastException here, and null throws
        // NullPointerException with this message.
        AdCallback callback = (AdCallback) this.binding.data;
        Objects.requireNonNull(callback, "Cannot return null from a non-@Nullable @Provides method");
        return callback;
    }
}
