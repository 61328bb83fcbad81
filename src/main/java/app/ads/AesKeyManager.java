/*
 * Handles keys for two AEAD key types selected by variant: the SIV key with a deterministic
 * cipher, or the GCM key with an ordinary AEAD cipher. The constructor registers the key class and
 * primitive factory, and the overridden methods report the type URL, parse serialized keys, check
 * them and supply a key factory. The constructor picks the GCM classes for every variant except 1,
 * while the other methods treat only 0 as GCM and use SIV for every other value.
 */
package app.ads;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class AesKeyManager extends KeyManagerBase {
    // 1 selects the AES-SIV key type, anything else AES-GCM.
    public final int variant;

    public AesKeyManager(int variant) {
        // Both super arguments come from the same test, so the key class and primitive class
        // always pair up: GcmKey with AeadCipher, SivKey with DeterministicCipher.
        super(variant != 1 ? GcmKey.class : SivKey.class,
                variant != 1 ? new PrimitiveFactory[]{new AeadPrimitiveFactory(AeadCipher.class, 0)}
                        : new PrimitiveFactory[]{new AeadPrimitiveFactory(DeterministicCipher.class, 1)});
        this.variant = variant;
    }

    /**
     * Builds a GCM key format holding only keySize and pairs it with outputType; keySize is not
     * checked here.
     */
    public static KeyFormatSpec keyFormat(int keySize, int outputType) {
        MessageBuilder builder = GcmKeyFormat.newBuilder();
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        GcmKeyFormat.setKeySize((GcmKeyFormat) builder.instance, keySize);
        GcmKeyFormat format = (GcmKeyFormat) builder.build();
        return new KeyFormatSpec<>(format, outputType);
    }

    @Override
    public final String getTypeUrl() {
        switch (variant) {
            case 0:
                return "type.googleapis.com/google.crypto.tink.AesGcmKey";
            default:
                return "type.googleapis.com/google.crypto.tink.AesSivKey";
        }
    }

    @Override
    public final int getVersion() {
        return 3;
    }

    @Override
    public final ProtoMessage createKey(ByteBlock data) {
        switch (variant) {
            case 0:
                return GcmKey.parseFrom(data, ExtensionTable.empty());
            default:
                return SivKey.parseFrom(data, ExtensionTable.empty());
        }
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        switch (variant) {
            case 0: {
                GcmKey gcmKey = (GcmKey) message;
                KeyValidators.validateVersion(gcmKey.getVersion(), 0);
                KeyValidators.validateAesKeySize(gcmKey.getKeyValue().size());
                return;
            }
            default: {
                SivKey sivKey = (SivKey) message;
                KeyValidators.validateVersion(sivKey.getVersion(), 0);
                // SIV keys must be exactly 64 bytes, while GCM sizes are left to
                // validateAesKeySize; a 32-byte SIV key, for example, throws InvalidKeyException
                // with the message invalid key size: 32. Valid keys must have 64 bytes.
                if (sivKey.getKeyValue().size() != 64) {
                    int size = sivKey.getKeyValue().size();
                    String s = new StringBuilder(61).append("invalid key size: ").append(size)
                            .append(". Valid keys must have 64 bytes.").toString();
                    throw new InvalidKeyException(s);
                }
                return;
            }
        }
    }

    @Override
    public final KeyTemplateFactory keyFactory() {
        switch (variant) {
            case 0:
                return new AesKeyFactory(this, GcmKeyFormat.class);
            default:
                return new AesKeyFactory(this, SivKeyFormat.class, null);
        }
    }
}
