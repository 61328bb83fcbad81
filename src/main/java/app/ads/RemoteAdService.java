/*
 * Binder interface, extending IInterface, for loading ads, sending events and requests, muting,
 * and reading ad and format info.
 */
package app.ads;

import android.os.IInterface;

public interface RemoteAdService extends IInterface {
    void onLoad(wrapping.WrappedObject wrapper, LoadCallback callback);

    void onEvent(EventData data);

    void onRequest(RequestInfo request);

    AdInfo getInfo();

    void setMuted(boolean muted);

    FormatInfo getFormat();
}
