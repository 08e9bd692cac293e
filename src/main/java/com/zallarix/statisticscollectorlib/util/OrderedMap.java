/*
 * Pairs a Hashtable, for lookup by key, with a LinkedList that keeps entry order, so entries can
 * be added at either end and taken from the front. Both structures hold the same Entry objects,
 * and every public method is synchronized on the map so the two change together.
 */
package com.zallarix.statisticscollectorlib.util;

import java.util.Hashtable;
import java.util.LinkedList;

/***
 * 支持多线程访问
 */
public class OrderedMap<K, T> {
    /**
     * Hashtable rejects null keys and null values with NullPointerException.
     */
    private Hashtable<K, OrderedMap<K, T>.Entry> index = null;
    private LinkedList<OrderedMap<K, T>.Entry> order = null;

    public OrderedMap() {
        this.index = new Hashtable<>();
        this.order = new LinkedList<>();
    }

    public synchronized void putLast(K key, T value) {
        // Adding a key that is already present first removes the old entry, so the key moves to
        // its new position and appears only once.
        if (this.index.containsKey(key)) {
            this.remove(key);
        }

        Entry it = new Entry(key, value);
        this.index.put(key, it);
        this.order.add(it);
    }

    public synchronized void putFirst(K key, T value) {
        if (this.index.containsKey(key)) {
            this.remove(key);
        }

        Entry it = new Entry(key, value);
        this.index.put(key, it);
        this.order.add(0, it);
    }

    public synchronized T remove(K key) {
        T value = null;
        Entry it = this.index.get(key);
        if (it == null) {
            value = null;

        } else {
            this.index.remove(key);
            // LinkedList.remove scans the list, so removal takes time in proportion to size. Entry
            // does not override equals, so the match is by identity.
            this.order.remove(it);
            value = it.getValue();
        }

        return value;
    }

    public synchronized void clear() {
        this.order.clear();
        this.index.clear();
    }

    public synchronized T pollFirst() {
        return this.removeAt(0);
    }

    public synchronized T removeAt(int pos) {
        T value = null;
        // LinkedList.get throws IndexOutOfBoundsException for a position outside the list, so
        // pollFirst needs a non-empty map; TaskQueue.poll checks size first.
        Entry it = this.order.get(pos);
        if (it == null) {
            return null;
        } else {
            value = this.remove(it.getKey());
            return value;
        }
    }

    public synchronized int size() {
        return this.order.size();
    }

    public synchronized boolean containsKey(K key) {
        return this.index.containsKey(key);
    }

    /**
     * Inner class, so each Entry refers to its map; key and value are set once, at construction.
     */
    class Entry {
        private K key = null;
        private T value = null;

        public Entry(K key, T value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return this.key;
        }

        public T getValue() {
            return this.value;
        }
    }
}
