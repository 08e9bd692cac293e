/*
 * Provides unbounded object pools. SimplePool keeps released objects in a Vector and hands back
 * the oldest first, and SynchronizedPool wraps each operation in its own lock.
 */
package com.zallarix.record.utils;

import java.util.Vector;

public final class Pools {
    public static class SimplePool<T> {
        private final Vector<Object> items = new Vector<>();
        /**
         * Tracks items.size(); acquire, release and clear keep the two in step.
         */
        private int size;

        public SimplePool() {
        }

        public T acquire() {
            Object instance;
            // An empty pool returns null, so callers create a new object themselves.
            if (size > 0) {
                instance = items.elementAt(0);
                items.removeElementAt(0);
                size--;
            } else {
                instance = null;
            }
            return (T) instance;
        }

        public boolean release(T instance) {
            // Releasing an object that is already pooled throws; contains uses equals, so an equal
            // but distinct object is also rejected.
            if (items.contains(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            items.addElement(instance);
            size++;
            return true;
        }

        public void clear() {
            size = 0;
            items.removeAllElements();
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {
        private final Object lock = new Object();

        public SynchronizedPool() {
        }

        @Override
        public T acquire() {
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T instance) {
            synchronized (lock) {
                return super.release(instance);
            }
        }

        @Override
        public void clear() {
            synchronized (lock) {
                super.clear();
            }
        }
    }
}
