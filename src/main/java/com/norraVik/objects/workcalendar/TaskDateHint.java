/*
 * Caches a numeric span from rangeStart to rangeEnd with the hint values reported for it, and
 * posts a command listing the cached values inside a queried span. A fresh or reset instance
 * covers 0 to 0 with no values.
 */
package com.norraVik.objects.workcalendar;

import android.support.annotation.NonNull;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatCommand;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskDateHint
{
    private int rangeEnd = 0;
    private int rangeStart = 0;
    private ArrayList<Integer> dates = new ArrayList<Integer>();

    public void reset()
    {
        rangeEnd = 0;
        rangeStart = 0;
        dates.clear();
    }

    /**
     * On merge the span grows to cover both, and cached values inside the new start..end are
     * dropped before the new ones are appended, so that part is replaced, not duplicated. E.g.
     * cached 100..200 holding 150 and 190, updated with 180..300 and 250, becomes 100..300 holding
     * 150 and 250.
     */
    public void updateRange(int start, int end, @NonNull ArrayList<Integer> hintDates)
    {
        // merge when the new range lies within a day of the cached one, else replace it
        if (start <= rangeEnd + 86400 && end >= rangeStart - 86400)
        {
            if (rangeStart > start)
                rangeStart = start;
            if (rangeEnd < end)
                rangeEnd = end;
            Iterator<Integer> it = dates.iterator();
            int date;
            while (it.hasNext())
            {
                date = it.next();
                if (start <= date && date <= end)
                    it.remove();
            }
            for (Integer hintDate : hintDates)
            {
                dates.add(hintDate);
            }
        } else
        {
            rangeStart = start;
            rangeEnd = end;
            dates.clear();
            for (Integer hintDate : hintDates)
            {
                dates.add(hintDate);
            }
        }
    }

    public boolean sendDateHint(int taskId, int queryYear, int queryMonth)
    {
        boolean result = false;
        // queryYear acts as the lower bound and queryMonth as the upper one, and both must lie in
        // the cached span; e.g. span 100..300 holding 150 and 250, queried with 120 and 200, posts
        // only 150 with count 1. Returns true whenever it posts, even with count 0.
        if (rangeStart <= queryYear && queryMonth <= rangeEnd)
        {
            ChatCommand txc = ChatCommand.newCmd22(taskId, queryYear, queryMonth);
            int count = 0;
            for (Integer x : dates)
            {
                if (queryYear <= x && x <= queryMonth)
                {
                    txc.setValueAt64(count++, x);
                }
            }
            txc.setDateHintCount(count);
            Logger2.wtf("workCalendar~", "WorkTaskDateHint(refreshTaskHint) : " + count);
            CoService.sendMessage(txc);
            result = true;
        }
        return result;
    }
}
