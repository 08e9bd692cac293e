// Stand-in for BASE64Encoder of the "Decoder" jar (a copy of sun.misc.BASE64Encoder), which no
// repository serves. Same output as sun.misc: 57 input bytes per line of 76 characters.
package Decoder;

public class BASE64Encoder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int BYTES_PER_LINE = 57;

    /** A newline follows every full line; a last, shorter line has none. */
    public String encode(byte[] data) {
        return encode(data, false);
    }

    /** Like encode, but every line, the last one too, ends with a newline. */
    public String encodeBuffer(byte[] data) {
        return encode(data, true);
    }

    private static String encode(byte[] data, boolean endLastLine) {
        StringBuilder out = new StringBuilder((data.length + 2) / 3 * 4 + data.length / BYTES_PER_LINE + 1);
        for (int line = 0; line < data.length; line += BYTES_PER_LINE) {
            int end = Math.min(line + BYTES_PER_LINE, data.length);
            for (int i = line; i < end; i += 3) {
                int n = end - i;
                int b0 = data[i] & 0xFF;
                int b1 = n > 1 ? data[i + 1] & 0xFF : 0;
                int b2 = n > 2 ? data[i + 2] & 0xFF : 0;
                out.append(ALPHABET[b0 >>> 2]);
                out.append(ALPHABET[((b0 << 4) | (b1 >>> 4)) & 0x3F]);
                out.append(n > 1 ? ALPHABET[((b1 << 2) | (b2 >>> 6)) & 0x3F] : '=');
                out.append(n > 2 ? ALPHABET[b2 & 0x3F] : '=');
            }
            if (end - line == BYTES_PER_LINE || endLastLine) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
