package com.norraVik.misc;

/**
 * 比较两个key对象
 *
 * @param <K> key对象的类型
 */
public interface KeyComparator<K> {
    /**
     * 比较两个key
     *
     * @param o1 任意类型的对象
     * @param o2 与o1类型相同的对象
     * @return 大于零，o1大于o2；等于零，o1等于o2；小于零，o1小于o2
     */
    int compare(K o1, K o2);
}
