/*
 * Holds three reminder switches and two two-int time pairs, fills them from a JSON object with
 * parseJson, and builds the same JSON shape through the static toJson from passed-in values rather
 * than from an instance. Switches travel as 1 or 0.
 */
package com.norraVik.objects.workcalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindConfig
{
    private boolean planRemind = false;
    /**
     * Two ints created by the constructor as zeros; parseJson overwrites both or neither.
     */
    private int[] planRemindTime = null;

    private boolean remindMe = false;

    private boolean statisticsRemind = false;
    private int[] statisticsRemindTime = null;

    public RemindConfig()
    {
        this.planRemindTime = new int[2];
        this.statisticsRemindTime = new int[2];
    }

    public boolean isPlanRemind()
    {
        return planRemind;
    }

    /**
     * Returns the held array itself, so writing into it changes this config.
     */
    public int[] getPlanRemindTime()
    {
        return planRemindTime;
    }

    public boolean isRemindMe()
    {
        return remindMe;
    }

    public boolean isStatisticsRemind()
    {
        return statisticsRemind;
    }

    public int[] getStatisticsRemindTime()
    {
        return statisticsRemindTime;
    }

    public void parseJson(JSONObject jsonObject)
    {
        // Any value other than 1, a missing key included, reads as false.
        this.remindMe = jsonObject.optInt("remind_me", 0) == 1;

        this.planRemind = (jsonObject.optInt("plan_remind", 0) == 1);
        JSONArray planRemindTime = jsonObject.optJSONArray("plan_remind_time");
        // Arrays shorter than two leave the previous pair untouched and extra elements are
        // ignored; a non-numeric first or second element falls back to 9 or 0.
        if (planRemindTime != null && planRemindTime.length() > 1)
        {
            this.planRemindTime[0] = planRemindTime.optInt(0, 9);
            this.planRemindTime[1] = planRemindTime.optInt(1, 0);
        }

        this.statisticsRemind = (jsonObject.optInt("statistics_remind", 0) == 1);
        JSONArray statisticsRemindTime = jsonObject.optJSONArray("statistics_remind_time");
        if (statisticsRemindTime != null && statisticsRemindTime.length() > 1)
        {
            this.statisticsRemindTime[0] = statisticsRemindTime.optInt(0, 9);
            this.statisticsRemindTime[1] = statisticsRemindTime.optInt(1, 0);
        }
    }

    /**
     * Both arrays need at least two elements, and only the first two are written. A JSONException
     * is only printed, and whatever was put so far is still returned as text.
     */
    public static String toJson(boolean remindMe, boolean planRemind, int[] planRemindTime, boolean statisticsRemind, int[] statisticsRemindTime)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONArray planRemindTimeJson = new JSONArray();
            JSONArray statisticsRemindTimeJson = new JSONArray();

            for (int i = 0; i < 2; i++)
            {
                planRemindTimeJson.put(planRemindTime[i]);
                statisticsRemindTimeJson.put(statisticsRemindTime[i]);
            }

            jsonObject.put("remind_me", remindMe ? 1 : 0);
            jsonObject.put("plan_remind", planRemind ? 1 : 0);
            jsonObject.put("plan_remind_time", planRemindTimeJson);
            jsonObject.put("statistics_remind", statisticsRemind ? 1 : 0);
            jsonObject.put("statistics_remind_time", statisticsRemindTimeJson);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
