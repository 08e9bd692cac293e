package imserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The framed TCP protocol of the client (net/WriteBuffer, net/ReadBuffer, net/CCProtocolHandler):
 * a 13-byte big-endian header (u16 total length, u16 command, i32 session, i32 identity, u8 flag)
 * and a body of big-endian fields. Strings carry a u16 byte length: "gbk" and "utf8" as the client
 * writes and reads them.
 */
final class Wire {
    static final int HEAD = 13;
    static final Charset GBK = Charset.forName("GBK");

    private Wire() {
    }

    /** One received frame. */
    static final class Frame {
        final int cmd;
        final int session;
        final int identity;
        final byte[] body;

        Frame(int cmd, int session, int identity, byte[] body) {
            this.cmd = cmd;
            this.session = session;
            this.identity = identity;
            this.body = body;
        }

        In in() {
            return new In(body);
        }
    }

    /** Header plus body, ready to send (before the cipher). */
    static byte[] frame(int cmd, int identity, byte[] body) {
        int length = HEAD + body.length;
        Out head = new Out().u16(length).u16(cmd).i32(0).i32(identity).u8(0);
        byte[] out = Arrays.copyOf(head.toByteArray(), length);
        System.arraycopy(body, 0, out, HEAD, body.length);
        return out;
    }

    /**
     * Collects the bytes of one connection and cuts them into frames. Bytes from the point the
     * cipher is set onwards are decrypted as they arrive.
     */
    static final class FrameReader {
        private byte[] buf = new byte[8192];
        private int length = 0;
        private int consumed = 0;
        private StreamCipher cipher = null;

        void append(byte[] data, int n) {
            if (length + n > buf.length) {
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, length + n));
            }
            System.arraycopy(data, 0, buf, length, n);
            if (cipher != null) {
                cipher.apply(buf, length, n);
            }
            length += n;
        }

        /** Everything after the frames taken so far is decrypted from now on. */
        void startCipher(StreamCipher cipher) {
            this.cipher = cipher;
            cipher.apply(buf, consumed, length - consumed);
        }

        /** The next whole frame, or null when more bytes are needed. */
        Frame next() {
            if (length - consumed < HEAD) {
                compact();
                return null;
            }
            In head = new In(Arrays.copyOfRange(buf, consumed, consumed + HEAD));
            int total = head.u16();
            int cmd = head.u16();
            int session = head.i32();
            int identity = head.i32();
            if (total < HEAD) {
                throw new IllegalStateException("frame length " + total);
            }
            if (length - consumed < total) {
                compact();
                return null;
            }
            byte[] body = Arrays.copyOfRange(buf, consumed + HEAD, consumed + total);
            consumed += total;
            return new Frame(cmd, session, identity, body);
        }

        private void compact() {
            System.arraycopy(buf, consumed, buf, 0, length - consumed);
            length -= consumed;
            consumed = 0;
        }
    }

    /** Body writer. */
    static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Out u8(int v) {
            out.write(v);
            return this;
        }

        Out u16(int v) {
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        Out i32(int v) {
            out.write(v >> 24);
            out.write(v >> 16);
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        Out bytes(byte[] b) {
            out.writeBytes(b);
            return this;
        }

        /** u16 length, then the bytes. */
        Out blob(byte[] b) {
            return u16(b.length).bytes(b);
        }

        Out gbk(String s) {
            return blob(s == null ? new byte[0] : s.getBytes(GBK));
        }

        Out utf8(String s) {
            return blob(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    /** Body reader. */
    static final class In {
        private final byte[] b;
        private int pos = 0;

        In(byte[] b) {
            this.b = b;
        }

        int remaining() {
            return b.length - pos;
        }

        int u8() {
            return b[pos++] & 0xff;
        }

        int u16() {
            return (u8() << 8) | u8();
        }

        int i32() {
            return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
        }

        byte[] bytes(int n) {
            byte[] r = Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return r;
        }

        byte[] blob() {
            return bytes(u16());
        }

        String gbk() {
            return new String(blob(), GBK);
        }

        String utf8() {
            return new String(blob(), StandardCharsets.UTF_8);
        }
    }
}
