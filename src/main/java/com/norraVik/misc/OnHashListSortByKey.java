package com.norraVik.misc;

/**
 * Key comparator for HashList.sortByKey, with the same sign rules as Comparator.
 */
public interface OnHashListSortByKey<K> extends KeyComparator<K> {
	public int compare(K _key1, K _key2);
}
