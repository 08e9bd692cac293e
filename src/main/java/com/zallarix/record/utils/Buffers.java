/*
 * Holds a pooled, mutable record that describes a slice of a ByteBuffer: offset, size,
 * presentation time in microseconds and flags. Records come from obtain and go back through
 * recycle, which clears every field first, so a reused record starts empty.
 */
package com.zallarix.record.utils;

import java.nio.ByteBuffer;

public class Buffers {

    public static final class BufferInfo {
        /**
         * Shared across all threads; lock also serialises obtain and recycle, on top of the pool's
         * own lock.
         */
        private static Pools.SynchronizedPool<BufferInfo> pool = new Pools.SynchronizedPool<BufferInfo>();
        private static Object lock = new Object();
        public ByteBuffer buffer;
        public long presentationTimeUs;
        public int flags;
        public int size;
        public int offset;

        public static BufferInfo obtain() {
            synchronized (lock) {
                BufferInfo info = pool.acquire();
                if (info == null) {
                    info = new BufferInfo();
                }
                return info;
            }
        }

        public void recycle() {
            synchronized (lock) {
                buffer = null;
                presentationTimeUs = 0;
                flags = 0;
                size = 0;
                offset = 0;
                // release throws IllegalStateException if this record is already pooled, so call
                // recycle only once per obtain.
                pool.release(this);
            }
        }

        /**
         * Leaves buffer untouched; setBuffer sets it separately.
         */
        public void set(
                int newOffset, int newSize, long newPresentationTimeUs, int newFlags) {
            offset = newOffset;
            size = newSize;
            presentationTimeUs = newPresentationTimeUs;
            flags = newFlags;
        }

        public void setBuffer(ByteBuffer buffer) {
            this.buffer = buffer;
        }
    }
}
