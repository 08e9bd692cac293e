package com.norraVik.misc;

/**
 * Value comparator for HashList.sortListByObject, with the same sign rules as Comparator.
 */
public interface OnHashListSortByObject<T> {
	public int compare(T _obj1, T _obj2);
}
