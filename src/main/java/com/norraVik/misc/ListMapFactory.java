/*
 * Builds a HashList with keys 0, 2 and 1, appended in that order, each mapped to its own new empty
 * LinkedList.
 */
package com.norraVik.misc;

import java.util.LinkedList;

public class ListMapFactory {
    /**
     * 构造以类型0、2、1为键的空列表映射
     */
    public static HashList<Integer, LinkedList<Integer>> newTypeListMap() {
        HashList<Integer, LinkedList<Integer>> typeListMap = new HashList<>();
        typeListMap.append(0, new LinkedList<Integer>());
        typeListMap.append(2, new LinkedList<Integer>());
        typeListMap.append(1, new LinkedList<Integer>());
        return typeListMap;
    }
}
