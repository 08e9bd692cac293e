/*
 * Supplies the accept and error hint date lists that both adapters hand to each new page.
 */
package com.library.calendar.listener;

import java.util.List;

public interface HintDateProvider {
    List<Integer> getAcceptHintDateList();

    List<Integer> getErrorHintDateList();
}
