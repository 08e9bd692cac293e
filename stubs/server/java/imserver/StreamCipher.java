package imserver;

/**
 * The keyed transforms the server shares with the native stand-ins in stubs/native.
 *
 * An instance is one direction of the TCP link's stream cipher (ccjni.c): a key and a running
 * index; every byte, encrypted or decrypted alike, becomes
 * {@code b ^ key[idx % keylen] ^ ((idx * 131 + 17) & 0xff)} and the index grows by one.
 */
final class StreamCipher {
    private final byte[] key;
    private int idx = 0;

    StreamCipher(byte[] key) {
        this.key = key.clone();
    }

    void apply(byte[] data, int off, int len) {
        for (int i = off; i < off + len; i++, idx++) {
            data[i] ^= key[Integer.remainderUnsigned(idx, key.length)] ^ ((idx * 131 + 17) & 0xff);
        }
    }

    /**
     * Undoes the web-disk argument transform of netdiskjni.c (offlinefile/WpEncryptUtil sends
     * base64 of it as encodeArgs): byte i is {@code b ^ key[i % keylen] ^ ((i * 29 + 7) & 0xff)},
     * counted from 0 for each call.
     */
    static byte[] webDisk(byte[] key, byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= key[i % key.length] ^ ((i * 29 + 7) & 0xff);
        }
        return out;
    }
}
