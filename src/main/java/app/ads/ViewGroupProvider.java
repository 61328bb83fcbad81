/*
 * getView() and get() both return holder.container cast to ViewGroup, read at each call so a
 * changed container is seen; a container of another type throws ClassCastException.
 */
package app.ads;

import android.view.ViewGroup;

public final class ViewGroupProvider implements ProviderFactory {

    public final ContainerHolder holder;

    public ViewGroupProvider(ContainerHolder holder) {
        this.holder = holder;
    }

    public final ViewGroup getView() {
        return (ViewGroup) this.holder.container;
    }

    @Override
    public final Object get() {
        return (ViewGroup) this.holder.container;
    }
}
