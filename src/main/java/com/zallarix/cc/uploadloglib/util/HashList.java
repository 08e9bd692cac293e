/*
 * Keeps key-value pairs in an explicit order while still allowing lookup by key. indexMap and
 * order hold the same Node objects, and each mutating method updates both so they stay in step.
 * Every public method is synchronized on the list, so compound steps such as remove-then-insert in
 * append do not interleave with other calls on the same instance. Positional access walks the
 * LinkedList, so it costs time linear in the position.
 */
package com.zallarix.cc.uploadloglib.util;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Key-Value stored sets, with a number of functions that support the location of storage
 */
public class HashList<K, T> {
    /**
     * Key-value pair location under a key can be quickly retrieved
     */
    private Hashtable<K, Node> indexMap = null;
    /**
     * Holds the Nodes in position order; each Node here is also the value stored under its key in
     * indexMap.
     */
    private LinkedList<Node> order = null;

    public HashList() {
        this.indexMap = new Hashtable<K, Node>();
        this.order = new LinkedList<Node>();
    }

    /**
     * Returns a new list of keys in current order, so later changes to this HashList do not alter
     * it.
     */
    synchronized public LinkedList<K> keys() {
        LinkedList<K> list = new LinkedList<K>();
        for (Node node : this.order) {
            list.add(node.getKey());
        }
        return list;
    }

    /**
     * An existing key is removed first, so appending a duplicate moves it to the end with the new
     * value. Hashtable rejects a null key with NullPointerException.
     */
    synchronized public void append(K key, T value) {
        if (this.containsKey(key)) {
            this.remove(key);
        }
        Node node = new Node(key, value);
        this.indexMap.put(key, node);
        this.order.add(node);
    }

    /**
     * Works like append but inserts at the front, so re-adding an existing key moves it to
     * position 0.
     */
    synchronized public void prepend(K key, T value) {
        if (this.containsKey(key)) {
            this.remove(key);
        }
        Node node = new Node(key, value);
        this.indexMap.put(key, node);
        this.order.add(0, node);
    }

    synchronized public T remove(K key) {
        Node node = this.indexMap.get(key);
        if (node == null) {
            return null;
        }

        this.indexMap.remove(key);
        // LinkedList.remove(Object) scans the list, so removal is linear in the size.
        this.order.remove(node);
        return node.getValue();
    }

    synchronized public T removeFirst() {
        return this.removeAt(0);
    }

    /**
     * LinkedList.get throws IndexOutOfBoundsException for a position outside 0..size-1, unlike
     * getValueAt and getKeyAt, which log and return null. removeFirst on an empty list therefore
     * throws.
     */
    synchronized public T removeAt(int pos) {
        Node node = this.order.get(pos);
        if (node == null) {
            return null;
        }
        return this.remove(node.getKey());
    }

    synchronized public int size() {
        return this.order.size();
    }

    synchronized public T getValueAt(int pos) {
        if (pos < 0 || pos >= this.order.size()) {
            LogUtil.logError("HashList getByPosition pos= " + pos + "/ size= " + this.order.size());
            return null;
        }
        Node node = this.order.get(pos);
        return node.getValue();
    }

    synchronized public T get(K key) {
        Node node = this.indexMap.get(key);
        if (node == null) {
            return null;
        }
        return node.getValue();
    }

    synchronized public K getKeyAt(int pos) {
        if (pos < 0 || pos >= this.order.size()) {
            LogUtil.logError("HashList getKeyByPosition pos= " + pos + "/ size= " + this.order.size());
            return null;
        }
        Node node = this.order.get(pos);
        return node.getKey();
    }

    synchronized public boolean containsKey(K key) {
        return this.indexMap.containsKey(key);
    }

    class Node {
        private K key = null;
        private T value = null;

        public Node(K k, T v) {
            this.key = k;
            this.value = v;
        }

        public K getKey() {
            return this.key;
        }

        public T getValue() {
            return this.value;
        }
    }
}
