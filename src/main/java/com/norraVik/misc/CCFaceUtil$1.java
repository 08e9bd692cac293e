/*
 * HashSet of 16 distinct integer codes, filled in its constructor; the repeated add of 91 leaves a
 * single entry.
 */
package com.norraVik.misc;

import java.util.HashSet;

final class CCFaceUtil$1 extends HashSet<Integer> {
    CCFaceUtil$1() {
        add(3);
        add(23);
        add(83);
        add(91);
        add(100);
        add(101);
        add(91);
        add(107);
        add(111);
        add(112);
        add(113);
        add(114);
        add(116);
        add(117);
        add(122);
        add(124);
        add(-1);
    }
}
