/*
 * Holds one calendar task: identity, repeat settings, start and end values, valid and excluded
 * dates, handled dates grouped under an int key, and attachments, plus static helpers converting
 * repeat dates and attachments to and from text. Handled dates are written by updateHandledDate
 * and setHandledDatesByString only for keys already in validDates, and read by isDateHandled,
 * where checkMode decides whether any entry or a matching day counts. parseRepeatDates and
 * formatRepeatDates apply opposite shifts for each repeat mode.
 */
package com.norraVik.objects.workcalendar;

import android.text.TextUtils;

import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AttachData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTask
{
    private int taskId = -1;
    private int repeatMode = 0;
    private int sortKey = -1;
    private String taskName = "";
    private String taskDesc = "";
    private int remindCount = 0;

    private int checkMode = 0;
    /**
     * Stays null until setExcludeDates is called.
     */
    private ConcurrentObjectList<Integer> excludeDates = null;
    private int startDate = 0;
    private int endDate = 0;
    /**
     * Created empty by the constructor; a key has to be in this list before either handled-date
     * writer will touch it.
     */
    private ConcurrentObjectList<Integer> validDates = null;
    /**
     * Null until the first handled date is stored; maps each key to the list of dates handled
     * under it.
     */
    private HashList<Integer, ConcurrentObjectList<Integer>> handledDatesMap = null;
    /**
     * Not set by the constructor, so it starts at 0; EnterpriseWorkTaskData sorts tasks by it,
     * higher first, within the same handled state.
     */
    private int status;
    private int lastUpdate = 0;
    private boolean finished = false;

    /**
     * Null until putAttachment first stores something, so getAttachments can return null.
     */
    private HashList<Integer, AttachData> attachments = null;

    public WorkTask(int taskId)
    {
        this.taskId = taskId;
        this.validDates = new ConcurrentObjectList<Integer>();
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public int getRepeatMode()
    {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    public void setSortKey(int sortKey)
    {
        this.sortKey = sortKey;
    }

    public String getTaskName()
    {
        return taskName;
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }

    public String getTaskDesc()
    {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc)
    {
        this.taskDesc = taskDesc;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStartDate(int startDate)
    {
        this.startDate = startDate;
    }

    public int getStartDateValue()
    {
        return this.startDate;
    }

    public void setEndDate(int endDate)
    {
        this.endDate = endDate;
    }

    public int getEndDate()
    {
        return endDate;
    }

    /**
     * Returns the live map, which is null until a handled date has been written.
     */
    public HashList<Integer, ConcurrentObjectList<Integer>> getHandledDatesMap()
    {
        return this.handledDatesMap;
    }

    public void setHandledDatesMap(HashList<Integer, ConcurrentObjectList<Integer>> handledDatesMap)
    {
        this.handledDatesMap = handledDatesMap;
    }

    public void setValidDates(ConcurrentObjectList<Integer> validDates)
    {
        this.validDates = validDates;
    }

    public ConcurrentObjectList<Integer> getValidDates()
    {
        return validDates;
    }

    public void addValidDate(int date)
    {
        validDates.add(Integer.valueOf(date));
    }

    public void setRemindCount(int remindCount)
    {
        this.remindCount = remindCount;
    }

    public int getRemindCount()
    {
        return remindCount;
    }

    public void setCheckMode(int checkMode)
    {
        this.checkMode = checkMode;
    }

    public int getCheckMode()
    {
        return checkMode;
    }

    public ConcurrentObjectList<Integer> getExcludeDates()
    {
        return excludeDates;
    }

    public void setExcludeDates(ConcurrentObjectList<Integer> excludeDates)
    {
        this.excludeDates = excludeDates;
    }

    public int getLastUpdate()
    {
        return lastUpdate;
    }

    public void setLastUpdate(int lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public HashList<Integer, AttachData> getAttachments()
    {
        return attachments;
    }

    public void putAttachment(int fileId, AttachData attachData)
    {
        if (attachments == null)
            attachments = new HashList<Integer, AttachData>();
        attachments.append(fileId, attachData);
    }

    /**
     * A null or empty map adds nothing; entries are copied one by one in the source map's position
     * order.
     */
    public void putAttachments(HashList<Integer, AttachData> attachments)
    {
        int cnt = attachments == null ? 0 : attachments.size();
        for (int i = 0; i < cnt; i++)
        {
            putAttachment(attachments.keyAt(i), attachments.getAt(i));
        }
    }

    /**
     * Looks the id up through remove on the map, so a successful call also takes the entry out of
     * it; with no map yet the result is null.
     */
    public AttachData getAttachment(int fileId)
    {
        return attachments == null ? null : attachments.remove(Integer.valueOf(fileId));
    }

    /**
     * Marks or unmarks a date as handled.
     *
     * @param year       key of the handled-date list
     * @param taskDate   the date to update
     * @param isFinished whether the date is handled
     */
    public void updateHandledDate(int year, int taskDate, boolean isFinished)
    {
        // Keys missing from validDates are ignored both when marking and when unmarking.
        if (validDates.contains(year))
        {
            if (isFinished)
            {
                if (handledDatesMap == null)
                    handledDatesMap = new HashList<Integer, ConcurrentObjectList<Integer>>();
                ConcurrentObjectList<Integer> yearData = handledDatesMap.get(year);
                if (yearData == null)
                {
                    yearData = new ConcurrentObjectList<Integer>();
                    handledDatesMap.append(year, yearData);
                }
                yearData.add(taskDate);
            } else
            {
                // Unmarking before any date was stored changes nothing.
                if (handledDatesMap != null)
                {
                    if (this.checkMode == 0)
                    {
                        // without date check the whole entry is dropped
                        handledDatesMap.remove(Integer.valueOf(year));
                    } else
                    {
                        // With checkMode non-zero only that one date goes, and the key stays even
                        // if its list ends up empty.
                        ConcurrentObjectList<Integer> yearData = handledDatesMap.get(year);
                        if (yearData != null)
                            yearData.remove(Integer.valueOf(taskDate));
                    }
                }

            }
        }
    }

    /**
     * A missing map or key gives false. With checkMode 0, any non-empty list for the key counts as
     * handled and weekday is ignored. Otherwise some stored date must map to weekday through
     * TimeUtil.getStartOfDay.
     */
    public boolean isDateHandled(int year, int weekday)
    {
        boolean result = false;
        if (handledDatesMap != null)
        {
            if (handledDatesMap.containsKey(year))
            {
                ConcurrentObjectList<Integer> yearData = handledDatesMap.get(year);
                int cnt = yearData.size();
                // An empty list under checkMode 0 skips this branch, and the loop then runs zero
                // times, so it also gives false.
                if (checkMode == 0 && cnt > 0)
                    result = true;
                else
                {
                    for (int i = 0; i < cnt; i++)
                    {
                        // Each stored value is first passed through TimeUtil.getStartOfDay, and
                        // the search stops at the first match.
                        if (weekday == TimeUtil.getStartOfDay(yearData.get(i)))
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param year        key of the handled-date list
     * @param handledDate comma separated handled dates
     */
    public void setHandledDatesByString(int year, String handledDate)
    {
        // Unknown keys or a null or empty string leave the map unchanged.
        if (validDates.contains(year) && !TextUtils.isEmpty(handledDate))
        {
            String[] dates = handledDate.split(",");
            int cnt = dates.length;
            if (handledDatesMap == null)
                handledDatesMap = new HashList<Integer, ConcurrentObjectList<Integer>>();

            // An existing list is cleared, so the string replaces the key's handled dates instead
            // of adding to them.
            ConcurrentObjectList<Integer> yearData = handledDatesMap.get(year);
            if (yearData == null)
            {
                yearData = new ConcurrentObjectList<Integer>();
                handledDatesMap.append(year, yearData);
            } else
                yearData.clear();

            Logger2.verbose(new StringBuilder().append("WorkTask, setHandledDatesByString, taskId: ").append(taskId).append(" , size: ").append(cnt).toString());

            // Each part is parsed and passed through TimeUtil.convertFromGmt8; parts that fail to
            // parse, such as an empty piece from ",," or one with spaces, are logged and skipped,
            // so "1,x,3" stores two values while the logged size says 3.
            for (String s : dates)
            {
                try
                {
                    yearData.add(TimeUtil.convertFromGmt8(Integer.valueOf(s)));
                } catch (NumberFormatException e)
                {
                    Logger2.error("workCalendar~", "WorkTask(setHandledDatesByString) error: " + s);
                }
            }
        }
    }

    /**
     * Writes one object with eight fields per attachment, in map order; a null or empty map gives
     * "[]". A JSONException stops the loop, so only the attachments before it are returned.
     */
    public static String attachmentsToJson(HashList<Integer, AttachData> attachments)
    {
        int length = attachments == null ? 0 : attachments.size();
        JSONArray customFieldArray = new JSONArray();
        for (int i = 0; i < length; i++)
        {
            try
            {
                AttachData attachment = attachments.getAt(i);
                JSONObject customField = new JSONObject();
                customField.put("affixId", attachment.getAttachId());
                customField.put("hDirId", attachment.getHDirId());
                customField.put("fileId", attachment.getFileId());
                customField.put("fileName", attachment.getFileName());
                customField.put("fileSize", attachment.getFileSize());
                customField.put("createTime", attachment.getCreateTime());
                customField.put("sendId", attachment.getSendDigitId());
                customField.put("sendUid", attachment.getSendUid());
                customFieldArray.put(i, customField);
            } catch (JSONException e)
            {
                e.printStackTrace();
                break;
            }
        }

        return customFieldArray.toString();
    }

    /**
     * A null or empty string returns null rather than an empty list, while an unknown repeat mode
     * returns an empty list. Values that fail to parse are logged and skipped.
     */
    public static ConcurrentObjectList<Integer> parseRepeatDates(int repeatMode, String repeatDates)
    {
        ConcurrentObjectList<Integer> times = null;
        if (!TextUtils.isEmpty(repeatDates))
        {
            String[] temp = repeatDates.split(",");
            times = new ConcurrentObjectList<Integer>();
            switch (repeatMode)
            {
                case 2:
                    // weekdays, kept in ascending order
                    for (String s : temp)
                    {
                        try
                        {
                            // Each weekday is shifted back by one through previousWeekday, so 0
                            // becomes 6 and 3 becomes 2. If the shifted value is below some stored
                            // one it is passed to replaceAt at the first such index; otherwise it
                            // is appended. E.g. "1,3" gives [0, 2].
                            int date = previousWeekday(Integer.valueOf(s));
                            int cnt = times.size();
                            int i = 0;
                            while (i < cnt)
                            {
                                if (date < times.get(i))
                                {
                                    times.replaceAt(i, date);
                                    break;
                                }
                                i++;
                            }
                            if (i == cnt)
                            {
                                times.add(date);
                            }
                        } catch (NumberFormatException e)
                        {
                            Logger2.error("workCalendar~", "WorkTask(getRepeatTimesByString) error1: " + s);
                        }
                    }
                    break;
                case 3:
                    for (String s : temp)
                    {
                        try
                        {
                            // Day values are stored one lower, so "1,15" gives [0, 14].
                            times.add(decrementDay(Integer.valueOf(s)));
                        } catch (NumberFormatException e)
                        {
                            Logger2.error("workCalendar~", "WorkTask(getRepeatTimesByString) error2: " + s);
                        }
                    }
                    break;
                case 4:
                    // "month-day" pairs
                    for (String s : temp)
                    {
                        try
                        {
                            String[] millis = s.split("-");
                            // Parts without a dash are skipped silently and anything after the
                            // second piece is ignored. Both pieces are lowered by one and packed,
                            // so "3-15" becomes 2 * 31 + 14 = 76.
                            if (millis.length >= 2)
                            {
                                times.add(encodeMonthDay(Integer.valueOf(millis[0]) - 1, Integer.valueOf((millis[1])) - 1));
                            }
                        } catch (NumberFormatException e)
                        {
                            Logger2.error("workCalendar~", "WorkTask(getRepeatTimesByString) error3: " + s);
                        }
                    }
                    break;
            }
        }
        return times;
    }

    /**
     * Reverses the shifts of parseRepeatDates and joins the results with commas; the last item is
     * written outside the loop so no trailing comma appears. A null or empty list, or an unknown
     * mode, gives "".
     */
    public static String formatRepeatDates(int repeatMode, ConcurrentObjectList<Integer> repeatDates)
    {
        String repeatDatesTxt = "";
        int cnt = repeatDates == null ? 0 : repeatDates.size();
        if (cnt > 0)
        {
            int len = cnt - 1;
            int i = 0;
            switch (repeatMode)
            {
                case 2:
                    for (; i < len; i++)
                        repeatDatesTxt += String.valueOf(nextWeekday(repeatDates.get(i))) + ",";
                    // nextWeekday turns a stored 6 back into 0.
                    repeatDatesTxt += String.valueOf(nextWeekday(repeatDates.get(len)));
                    break;
                case 3:
                    for (; i < len; i++)
                        repeatDatesTxt += String.valueOf(incrementDay(repeatDates.get(i))) + ",";
                    repeatDatesTxt += String.valueOf(incrementDay(repeatDates.get(len)));
                    break;
                case 4:
                    for (; i < len; i++)
                    {
                        int[] times = decodeMonthDay(repeatDates.get(i));
                        repeatDatesTxt += String.valueOf(times[0] + 1) + "-" + String.valueOf(times[1] + 1) + ",";
                    }
                    // E.g. 76 decodes to month 2 and day 14, printed as "3-15".
                    int[] times = decodeMonthDay(repeatDates.get(len));
                    repeatDatesTxt += String.valueOf(times[0] + 1) + "-" + String.valueOf(times[1] + 1);
                    break;
            }
        }
        return repeatDatesTxt;
    }

    private static int previousWeekday(int date)
    {
        // Adding 6 before the modulo keeps the result in 0..6 for inputs from 0 up, where
        // subtracting 1 would turn 0 into -1.
        return (date + 6) % 7;
    }

    private static int nextWeekday(int date)
    {
        return (date + 1) % 7;
    }

    private static int decrementDay(int date)
    {
        return date - 1;
    }

    private static int incrementDay(int date)
    {
        return date + 1;
    }

    /**
     * Gives each month 31 slots, so day must stay within 0..30 for decodeMonthDay to return it:
     * (11, 30) packs to 371 and decodes back, while (2, 31) packs to 93 and decodes as (3, 0).
     */
    public static int encodeMonthDay(int month, int day)
    {
        return month * 31 + day;
    }

    public static int[] decodeMonthDay(int date)
    {
        // Integer division gives the month and the remainder the day.
        return new int[]{date / 31, date % 31};
    }
}
