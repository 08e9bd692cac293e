/*
 * Keeps key-value pairs in insertion order while still allowing lookup by key: a Hashtable maps
 * each key to its Entry, and a LinkedList holds the same Entry objects in order. Each insertion
 * and removal updates both structures under the object's lock, so a key is in the hash exactly
 * when its entry is in the list. Key lookups go through the hash, while positional and value
 * searches walk the list.
 */
package com.norraVik.misc;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**********
 * 集合、Hash列表
 */
public class HashList<K, T> {

	private Hashtable<K, Entry> m_hash = null;
	private LinkedList<Entry> m_list = null;
	
	public HashList(){
		m_hash = new Hashtable<K, Entry>();
		m_list = new LinkedList<Entry>();
	}
	
	/**
	 * <p>功能: 拷贝当前HashList中的所有元素，不改变元素结构。</p>
	 * <p>用法: 主要用于当集合正在被遍历时，且遍历过程中可能会对该集合进行改变(增删改)，那么在遍历前，最好调用本方法生成一个副本，遍历副本。</p>
	 * @return 当前HashList的副本
	 */
	public synchronized HashList<K, T> copy(){
		HashList<K, T> hashList = new HashList<K, T>();
		hashList.m_hash.putAll(m_hash);
		hashList.m_list.addAll(m_list);
		// 返回拷贝有元素的HashList
		return hashList;
	}
	
	public synchronized LinkedList<T> values(){
		LinkedList<T> values = new LinkedList<T>();
		for(Entry node : m_list){
			values.add(node.value);
		}
		return values;
	}
	
	public synchronized LinkedList<K> keys(){
		LinkedList<K> keys = new LinkedList<K>();
		for(Entry node: m_list){
			keys.add(node.key);
		}
		return keys;
	}
	
	/**
	 * put item to list, if exist, return old, otherwise, return null
	 */
	public synchronized T put(K key, T v){
		// Replacing an existing key keeps its position; the scan finds the entry by comparing keys
		// with equals.
		T old = null;
		if(m_hash.containsKey(key)){
			for(int i=0; i<m_list.size(); i++){
				Entry node = m_list.get(i);
				if(node.getKey().equals(key)){
					old = node.value;
					node.value = v;
					break;
				}
			}
		}else{
			Entry node = new Entry(key, v);
			m_hash.put(key, node);
			m_list.add(node);
		}
		return old;
	}
	
	/**
	 * 向集合末尾插入一个元素
	 */
	public synchronized void append(K key, T v){
		// Removing first moves an existing key to the end; e.g. append(b) on [a,b,c] gives
		// [a,c,b].
		if(m_hash.containsKey(key)){
			remove(key);
		}
		
		Entry node = new Entry(key, v);
		m_hash.put(key, node);
		m_list.add(node);
	}
	
	/**
	 * 添加到首位
	 */
	public synchronized void addFirst(K key, T v){
		if(m_hash.containsKey(key)){
			remove(key);
		}
		
		Entry node = new Entry(key, v);
		m_hash.put(key, node);
		m_list.add(0, node);
	}
	
	/**
	 * @param index start from 0
	 */
	public synchronized boolean insert(K key, int index, T v){
		int count = m_list.size();
		// Valid positions run from 0 to size inclusive, and index equal to size appends; e.g. on
		// [a,b], index 2 appends, while index 3 returns false and changes nothing.
		if(index < 0 || index > count){
			return false;
		}
		
		// The removal happens before the insertion, so for an existing key the index refers to the
		// list after that key is taken out.
		if(m_hash.containsKey(key)){
			remove(key);
		}
		
		Entry node = new Entry(key, v);
		m_hash.put(key, node);
		if(index == count ){
			m_list.add(node);
		}else{
			m_list.add(index, node);
		}
		
		return true;		 
	}
	
	public synchronized T remove(K key){
		Entry node = m_hash.get(key);
		if(node == null){
			return null;
		}
		m_hash.remove(key);
		// Entry does not override equals, so LinkedList.remove drops exactly this node by
		// identity.
		m_list.remove(node);
		
		return node.getValue();
	}
	
	/**
	 * 完全清空
	 */
	public synchronized void clear(){
		m_list.clear();
		m_hash.clear();
	}
	
	/**
	 * @return remove and return the first item
	 */
	public synchronized T removeFirst(){
		// On an empty list LinkedList.get(0) throws IndexOutOfBoundsException, unlike removeLast,
		// which returns null.
		return removeAt(0);
	}
	
	public synchronized T removeLast(){
		if(m_list.size() == 0){
			return null;
		}
		return removeAt(m_list.size()-1);
	}
	
	public synchronized T removeAt(int index){
		// An index outside 0..size-1 throws IndexOutOfBoundsException from LinkedList.get.
		Entry node = m_list.get(index);
		if(node == null){
			return null;
		}
		
		return remove(node.getKey());
	}
	
	public synchronized int size(){
		return m_list.size();
	}
	
	public synchronized T getAt(int index){
		T v = null;
		// An out-of-range index gives null here instead of throwing.
		if(index >= 0 && index < m_list.size()){
			v = m_list.get(index).getValue();
		}
		
		return v;
	}
	
	public synchronized T first(){
		return (m_list.size()>0)?m_list.getFirst().getValue():null;
	}
	
	public synchronized T last(){
		return (m_list.size()>0)?m_list.getLast().getValue():null;
	}
	
	public synchronized K firstKey(){
		return (m_list.size()>0)?m_list.getFirst().getKey():null;
	}
	
	public synchronized K lastKey(){
		return (m_list.size()>0)?m_list.getLast().getKey():null;
	}
	
	public synchronized T get(K key){
		Entry node = m_hash.get(key);
		if(node == null){
			return null;
		}
		return node.getValue();
	}
	
	/**
	 * get key by value
	 */
	public synchronized K keyOf(T value){
		int index = indexOfValue(value);
		if(index == -1){
			return null;
		}
		return m_list.get(index).getKey();
	}

	public synchronized K keyAt(int index){
		return m_list.get(index).getKey();
	}
	
	public synchronized int indexOfKey(K key){
		for(int i=0; i<m_list.size(); i++){
			// Each stored key is matched with equals in turn, so the cost grows with the list
			// length.
			if(m_list.get(i).getKey().equals(key)){
				return i;
			}
		}
		
		return -1;
	}
	
	public synchronized boolean containsKey(K key){
		return m_hash.containsKey(key);
	}
	
	/**
	 * find whether value contained in the list
	 */
	public synchronized boolean containsValue(T value){
		for(Entry node : m_list){
			// Values are compared by reference, not with equals, so an equal but distinct object
			// is not found.
			if(node.getValue() == value){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * find the index of value
	 */
	public synchronized int indexOfValue(T value){
		int index = 0;
		Iterator<Entry> iterator = m_list.iterator();
		// The loop stops without counting the matching entry, so the count is its position; with
		// no match the count reaches size and becomes -1. E.g. in [x,y,z], y gives 1, while an
		// absent w gives 3 and then -1.
		while(iterator.hasNext() && iterator.next().getValue() != value){
			index++;
		}
		if(index >= m_list.size()){
			index = -1;
		}
		return index;
	}
	
	/**
	 * find the index of the value stored under key
	 */
	public synchronized int indexOfKeyValue(K key){
		// The position is found through the stored value by reference, so an earlier entry holding
		// the same object returns that earlier index. An absent key makes this search for a null
		// value.
		return indexOfValue(get(key));
	}
	
	/**
	 * sort the items by a user defined value comparator
	 */
	public synchronized void sortByValue(final ObjectComparator<T> comparator){

		Comparator c = new Comparator(){
			@Override
			public int compare(Object o1, Object o2){
				return compareEntries((Entry)o1, (Entry)o2);
			}
			
			public int compareEntries(Entry entry1, Entry entry2){
				return comparator.compare(entry1.getValue(), entry2.getValue());
			}
		};
		// Only the list order changes; the hash still maps each key to the same Entry.
		Collections.sort(m_list, c);
	}
	
	/**
	 * sort the items by a user defined key comparator
	 */
	public synchronized void sortByKey(final KeyComparator<K> comparator){

		Comparator c = new Comparator(){
			@Override
			public int compare(Object o1, Object o2){
				return compareEntries((Entry)o1, (Entry)o2);
			}
			
			public int compareEntries(Entry entry1, Entry entry2){
				return comparator.compare(entry1.getKey(), entry2.getKey());
			}
		};
		Collections.sort(m_list, c);
	}
	
	@Override
	public String toString(){
		return "HashList{" +
				"m_hash=" + m_hash +
				", m_list=" + m_list +
				'}';
	}
	
	/**
	 * Holds one pair; put rewrites value in place, so the entry keeps its list position.
	 */
	class Entry{
		private K key = null;
		private T value = null;
		
		Entry(K key, T value){
			this.key = key;
			this.value = value;
		}
		
		K getKey(){
			return this.key;
		}
		
		T getValue(){
			return this.value;
		}
	}
};
