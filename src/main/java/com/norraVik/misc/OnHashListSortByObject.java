package com.norraVik.misc;

/**
 * Value comparator for HashList.sortByValue, with the same sign rules as Comparator.
 */
public interface OnHashListSortByObject<T> extends ObjectComparator<T> {
	public int compare(T _obj1, T _obj2);
}
