/*
 * Builds an outgoing video packet in a pooled buffer: a header followed by the encoded payload.
 * The header fields come in the order ReceiveFrame.parse reads them when a leading session id is
 * present. Non-key frames get a 16-byte header. Key frames set bit 2 of the flags byte and add
 * four 2-byte sizes, for 24 bytes. Frames are pooled per video size, as in I420Frame, and
 * getBuffer with getLength give the bytes to send.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.Pools;

public class SrsAvFrame extends BaseFrame {
    private int realWidth = 0;
    private int realHeight = 0;
    private int width2 = 0;
    private int height2 = 0;
    private int version = 0x0012;
    private boolean keyFrame = false;
    private int sequenceNumber = 0;
    private long timeStamp = 0;
    private int sessionId = 0;
    private byte[] buffer = null;
    private long reserved = 0;
    private int length = 0;
    private final int headerSize = 24;
    private static final Pools.SynchronizedPool<SrsAvFrame> pool = new Pools.SynchronizedPool<>();
    private static int lastWidth;
    private static int lastHeight;

    public SrsAvFrame(int width, int height) {
        // Room for one I420-sized payload plus the largest header, so 544×960 gives 783384 bytes.
        buffer = new byte[width * height * 3 / 2 + headerSize];
    }

    public void fill(byte[] packetBuffer, int packetSize, int sessionIndex, boolean keyframe, int w, int h,
                     int seq, long timestamp) {

        int i = 0;
        this.sessionId = sessionIndex;
        this.keyFrame = keyframe;
        this.width2 = w;
        this.realWidth = w;
        this.height2 = h;
        this.realHeight = h;
        this.sequenceNumber = seq;
        this.timeStamp = timestamp;
        // Shadows the field: 16 for non-key frames and 24 for key frames, so a 5000-byte key frame
        // gives length 5024.
        int headerSize = keyframe ? this.headerSize : 16;
        this.length = headerSize + packetSize;
        // The session id is written little-endian and the other fields big-endian. As in
        // ReceiveFrame, each call gets the start offset and then the advanced offset.
        ByteUtils.writeLittleEndian(this.sessionId, this.buffer, i, i+=4);
        ByteUtils.writeBigEndianInt(this.version, this.buffer, i, ++i);
        // Only the key-frame flag is set, in an otherwise zero flags byte.
        this.buffer[i] = ByteUtils.setBit(this.keyFrame, (byte) 0, 2);
        i += 1;
        ByteUtils.writeBigEndian(this.sequenceNumber, this.buffer, i, i+=2);
        ByteUtils.writeBigEndian(this.timeStamp, this.buffer, i, i+=4);
        ByteUtils.writeBigEndian(this.reserved, this.buffer, i, i+=4);
        if (keyframe) {
            // Both size pairs carry the same w and h.
            ByteUtils.writeBigEndian(this.realWidth, this.buffer, i, i+=2);
            ByteUtils.writeBigEndian(this.realHeight, this.buffer, i, i+=2);
            ByteUtils.writeBigEndian(this.width2, this.buffer, i, i+=2);
            ByteUtils.writeBigEndian(this.height2, this.buffer, i, i+=2);
        }
        // The payload must fit in the buffer after the header.
        System.arraycopy(packetBuffer, 0, this.buffer, headerSize, packetSize);

    }

    public int getLength() {
        return this.length;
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

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public String toString() {
        return "SrsAvFrame: " + "getSequenceNumber:" + getSequenceNumber() + " getTimeStamp:" + getTimeStamp()
                + " getRealWidth:" + getRealWidth() + " getRealHeight:" + getRealHeight();
    }

    public static SrsAvFrame obtain(int width, int height) {
        // A size change drops all pooled frames, so a frame built for the old size is not handed
        // out again.
        if (width != lastWidth || height != lastHeight) {
            // 只有相同的大小才使用复用
            pool.clear();
            lastWidth = width;
            lastHeight = height;
        }
        SrsAvFrame data = pool.acquire();
        if (data != null) {
            return data;
        }
        data = new SrsAvFrame(lastWidth, lastHeight);
        return data;
    }

    @Override
    public void reset() {
        this.realWidth = 0;
        this.realHeight = 0;
        this.width2 = 0;
        this.height2 = 0;
        this.version = 0x0012;
        this.keyFrame = false;
        this.sequenceNumber = 0;
        this.timeStamp = 0;
        this.sessionId = 0;
        this.reserved = 0;
        this.length = 0;
        // All fields are zeroed, and only a frame sized for the current video size goes back to the
        // pool. The buffer keeps its bytes and capacity.
        if (this.buffer.length == lastWidth * lastHeight * 3 / 2 + headerSize) {
            pool.release(this);
        }
    }
}
