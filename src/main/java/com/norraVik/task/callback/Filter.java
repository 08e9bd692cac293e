/*
 * Generic predicate whose accept method decides whether one data item passes.
 */
package com.norraVik.task.callback;

/**
 * 过滤器接口
 */
public interface Filter<T> {
    boolean accept(T data);
}
