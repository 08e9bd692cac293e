/*
 * Object pools backed by a Vector: SimplePool hands out elements first-in first-out and refuses
 * duplicates, and SynchronizedPool wraps the same operations in a private lock.
 */
package com.zallarix.video.util;

import java.util.Vector;

public final class Pools {

    /**
     * Simple (non-synchronized) pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class SimplePool<T> {
        private final Vector items = new Vector();

        @SuppressWarnings("unchecked")
        public T acquire() {
            int size = items.size();

            if (size > 0) {
                // Takes the oldest released element from index 0; an empty pool returns null
                // rather than creating one.
                T instance = (T) items.elementAt(0);
                items.removeElementAt(0);
                return instance;
            }

            return null;
        }

        /**
         * @throws IllegalStateException If the instance is already in the pool.
         */
        public boolean release(T instance) {
            // Duplicates are found with contains, which compares by equals, so an equal but
            // distinct object is rejected too.
            if (items.contains(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            items.addElement(instance);
            return true;
        }

        public void clear() {
            items.removeAllElements();
        }
    }

    /**
     * Synchronized pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class SynchronizedPool<T> extends SimplePool<T> {

        private final Object lock = new Object();

        @Override
        public T acquire() {
            // The lock makes the size check and removal here, and the contains check and add in
            // release, one step against other calls on this pool.
            synchronized (lock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T element) {
            synchronized (lock) {
                return super.release(element);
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
