/*
 * Parses the header of an incoming video packet and copies its payload into a reusable buffer,
 * with pooling through obtain and reset. The header is an optional 4-byte session id, a version
 * byte, a flags byte, a 2-byte sequence number, a 4-byte timestamp and a 4-byte reserved field.
 * Four 2-byte sizes follow when the extended bit is set. A payloadLength of 0 marks a rejected
 * packet.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.Pools;

public class ReceiveFrame extends BaseFrame{
    private int realWidth = 0;
    private int realHeight = 0;
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int version = 0x0012;
    private boolean extended = false;
    private int sequenceNumber = 0;
    private long timeStamp = 0;
    private int sessionId = 0;
    private byte[] buffer = null;
    private long reserved = 0;
    private int payloadLength = 0;
    private static final Pools.SynchronizedPool<ReceiveFrame> pool = new Pools.SynchronizedPool<>();


    public ReceiveFrame() {
        buffer = new byte[1382400];
    }

    public void parse(byte[] packetBuffer, int packetSize, boolean swap) {
        int i = 0;
        // 12 header bytes, plus 4 for the leading session id when swap is set.
        int baseHeaderSize = (swap ? 4 : 0) + 12;
        if (packetBuffer == null || packetSize < baseHeaderSize || packetSize > packetBuffer.length) {
            this.payloadLength = 0;
            return;
        }
        if (swap) {
            this.sessionId = (int) ByteUtils.readBigEndian(packetBuffer, i, 4);
            i += 4;
        }

        // Arguments are evaluated left to right, so these calls get the start offset and then the
        // advanced offset. Here i is 0 and then 1, so one byte is read.
        this.version = ByteUtils.readBigEndianInt(packetBuffer, i, ++i);

        // Bit 2 of the flags byte marks the extended header that carries sizes.
        this.extended = ByteUtils.isBitSet(packetBuffer[i], 2);
        i += 1;
        this.sequenceNumber = ByteUtils.readBigEndianInt(packetBuffer, i, i += 2);
        this.timeStamp = ByteUtils.readBigEndian(packetBuffer, i, i += 4);
        this.reserved = ByteUtils.readBigEndian(packetBuffer, i, i += 4);
        // Extended headers need 8 more bytes. On rejection, the fields read so far keep their new
        // values.
        if (this.extended && packetSize < i + 8) {
            this.payloadLength = 0;
            return;
        }
        if (this.extended) {
            this.realWidth = ByteUtils.readBigEndianInt(packetBuffer, i, i += 2);
            this.realHeight = ByteUtils.readBigEndianInt(packetBuffer, i, i += 2);
            this.displayWidth = ByteUtils.readBigEndianInt(packetBuffer, i, i+=2);
            this.displayHeight = ByteUtils.readBigEndianInt(packetBuffer, i, i += 2);
        }

        // Example: a 100-byte packet without swap and with the extended bit has a 20-byte header
        // and 80 bytes of payload. A payload larger than the buffer is rejected.
        if (packetSize - i > this.buffer.length) {
            this.payloadLength = 0;
            return;
        }
        this.payloadLength = packetSize - i;
        System.arraycopy(packetBuffer, i, this.buffer, 0, this.payloadLength);


    }

    public boolean isExtended() {
        return this.extended;
    }

    public int getPayloadLength() {
        return this.payloadLength;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int getRealWidth() {
        return this.realWidth;
    }

    public int getRealHeight() {
        return this.realHeight;
    }

    public void setRealSize(int w, int h) {
        this.realWidth = w;
        this.realHeight = h;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public String toString() {
        return "ReceiveFrame: " + "getSequenceNumber:" + getSequenceNumber() + " getTimeStamp:" + getTimeStamp()
                + " getRealWidth:" + getRealWidth() + " getRealHeight:" + getRealHeight();
    }


    public static ReceiveFrame obtain() {
        ReceiveFrame data = pool.acquire();
        if (data != null) {
            return data;
        }
        data = new ReceiveFrame();
        return data;
    }

    @Override
    public void reset() {
        this.realWidth = 0;
        this.realHeight = 0;
        this.displayWidth = 0;
        this.displayHeight = 0;
        this.version = 0x0012;
        this.extended = false;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.sessionId = 0;
        this.reserved = 0;
        this.payloadLength = 0;
        super.reset();
        // The buffer keeps its capacity for the next parse.
        pool.release(this);
    }
}
