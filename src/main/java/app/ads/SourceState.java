/*
 * Reports readiness and exposes a held AeadCipher through getState.
 */
package app.ads;

public interface SourceState {
    boolean isReady();

    AeadCipher getState();
}
