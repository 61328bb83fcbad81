/*
 * Maps input bytes to output bytes for a given origin code.
 */
package app.ads;

import java.security.GeneralSecurityException;

public interface BytesTransformer {
    byte[] transform(byte[] input, int dataOrigin) throws GeneralSecurityException;
}
