/*
 * Keeps an ordered collection in a HashList where each element is both key and value, so
 * membership is a key lookup and add and addIfAbsent skip elements already present. Lookups and
 * changes synchronize on this instance, and copy builds a new list around items.copy().
 */
package com.norraVik.misc;

import java.util.List;

/**
 * 线程安全的对象列表
 */
public class ConcurrentObjectList<T> {
    private HashList<T, T> items = null;

    public ConcurrentObjectList() {
        this.items = new HashList<>();
    }

    public synchronized ConcurrentObjectList<T> copy() {
        ConcurrentObjectList<T> that = new ConcurrentObjectList<>();
        that.items = this.items.copy();
        return that;
    }

    public synchronized void add(T value) {
        if (!contains(value)) {
            this.items.append(value, value);
        }
    }

    /**
     * Unlike add, which appends, this places a new element at the front; both do nothing for an
     * element already contained.
     */
    public synchronized void addIfAbsent(T value) {
        if (!contains(value)) {
            this.items.addFirst(value, value);
        }
    }

    public synchronized boolean replaceAt(int pos, T value) {
        return this.items.insert(value, pos, value);
    }

    public synchronized void remove(T value) {
        this.items.remove(value);
    }

    public synchronized void clear() {
        this.items.clear();
    }

    public synchronized T getFirst() {
        return this.items.removeLast();
    }

    public synchronized void removeAt(int pos) {
        this.items.removeAt(pos);
    }

    public synchronized int size() {
        return this.items.size();
    }

    public synchronized T get(int pos) {
        return this.items.getAt(pos);
    }

    public synchronized T getLast() {
        return this.items.first();
    }

    public synchronized T removeLast() {
        return this.items.last();
    }

    public synchronized boolean contains(T value) {
        return this.items.containsKey(value);
    }

    public synchronized void sort(ObjectComparator<T> comparator) {
        this.items.sortByValue(comparator);
    }

    public List<T> toList() {
        return this.items.values();
    }

    public void forEach(IndexedConsumer<T> consumer) {
        for (int pos = 0; pos < this.items.size(); pos++) {
            consumer.accept(pos, this.items.getAt(pos));
        }
    }

    public interface IndexedConsumer<T> {
        void accept(int pos, T item);
    }
}
