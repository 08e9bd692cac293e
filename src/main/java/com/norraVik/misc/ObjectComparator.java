package com.norraVik.misc;

/**
 * 对象比较器
 */
public interface ObjectComparator<T> {
    /**
     * 比较两个对象
     *
     * @return 大于零，o1大于o2；等于零，o1等于o2；小于零，o1小于o2
     */
    int compare(T o1, T o2);
}
