// Stand-in for BASE64Decoder of the "Decoder" jar (a copy of sun.misc.BASE64Decoder), which no
// repository serves. Reads what BASE64Encoder writes: line breaks are skipped, '=' pads.
package Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int[] group = new int[4];
        int count = 0;
        int padding = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }
            int v;
            if (c == '=') {
                padding++;
                v = 0;
            } else {
                if (padding > 0) {
                    throw new IOException("Base64 data after padding");
                }
                v = valueOf(c);
                if (v < 0) {
                    throw new IOException("Bad character in base64 data: " + c);
                }
            }
            group[count++] = v;
            if (count == 4) {
                writeGroup(out, group, 3 - padding);
                count = 0;
                padding = 0;
            }
        }
        if (count == 1) {
            throw new IOException("Truncated base64 data");
        }
        if (count > 1) {
            // a last group written without its '=' padding
            for (int i = count; i < 4; i++) {
                group[i] = 0;
            }
            writeGroup(out, group, count - 1);
        }
        return out.toByteArray();
    }

    private static void writeGroup(ByteArrayOutputStream out, int[] g, int bytes) {
        int bits = (g[0] << 18) | (g[1] << 12) | (g[2] << 6) | g[3];
        out.write(bits >>> 16);
        if (bytes > 1) {
            out.write((bits >>> 8) & 0xFF);
        }
        if (bytes > 2) {
            out.write(bits & 0xFF);
        }
    }

    private static int valueOf(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        return -1;
    }
}
