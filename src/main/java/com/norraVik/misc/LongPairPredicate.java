/*
 * Single-method predicate over two long values, usable as a lambda.
 */
package com.norraVik.misc;

/**
 * 接收一对long的判断条件
 */
public interface LongPairPredicate {
    boolean test(long id1, long id2);
}
