/*
 * Holds a chat-list row with an avatar: the sender's ChatMsgViewData, content and summary spans,
 * and a time label. updateTimeText turns a message time in seconds into a short relative label. It
 * gives today, yesterday or a weekday name with the time for recent messages in the current week,
 * and a date for older ones. It only moves forward, so an older time cannot overwrite the label
 * for a newer one.
 */
package com.norraVik.viewData;

import android.text.SpannableStringBuilder;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;

public class TimeLabelViewData extends AvatarViewData {

    private ChatMsgViewData sender = null;
    private SpannableStringBuilder contentSpan = null;
    private SpannableStringBuilder summarySpan = null;
    private String timeText = "";
    private String subtitle = "";
    private int lastTime = 0;

    /**
     * The second argument is stored in the subtitle field, not passed to the parent.
     */
    public TimeLabelViewData(String title, String filePath) {
        super(title);
        this.subtitle = filePath;
    }

    /**
     * Recomputes only when time is at least the last time applied. Passing the same time again
     * refreshes the label as days pass, for example from today to yesterday.
     */
    public void updateTimeText(BaseActivity activity, int time) {
        if (time < this.lastTime) {
            return;
        }
        this.lastTime = time;
        // Both weekdays and the day distance are taken against TimeUtil.getElapsedSeconds(), the
        // same clock that stamps message times.
        int nowWeekDay = TimeUtil.getWeekDay(TimeUtil.getElapsedSeconds());
        int oldMsgWeekDay = TimeUtil.getWeekDay(time);
        int dayDist = TimeUtil.countDaysSince(time);
        int[] oldms = TimeUtil.toDateFields(time);
        int[] nowms = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());
        String _ts = TimeUtil.formatTime(time, ChatMsgViewData.TIME_FORMAT);
        // A weekday label is used only when the message is under 7 days old and its weekday is not
        // after today's. A message from 3 days ago on weekday 6, seen on weekday 2, falls through
        // to the date formats.
        if (dayDist < 7 && oldMsgWeekDay <= nowWeekDay) {
            if (dayDist == 0) {
                this.timeText = activity.getStringRes(R.string.today) + " " + _ts;
            } else if (dayDist == 1) {
                this.timeText = activity.getStringRes(R.string.yestoday) + " " + _ts;
            } else {
                // A weekday outside 1 to 7 matches no case and leaves the previous label in place.
                switch (oldMsgWeekDay) {
                    case 1:
                        this.timeText = activity.getStringRes(R.string.week_day1) + " " + _ts;
                        break;
                    case 2:
                        this.timeText = activity.getStringRes(R.string.week_day2) + " " + _ts;
                        break;
                    case 3:
                        this.timeText = activity.getStringRes(R.string.week_day3) + " " + _ts;
                        break;
                    case 4:
                        this.timeText = activity.getStringRes(R.string.week_day4) + " " + _ts;
                        break;
                    case 5:
                        this.timeText = activity.getStringRes(R.string.week_day5) + " " + _ts;
                        break;
                    case 6:
                        this.timeText = activity.getStringRes(R.string.week_day6) + " " + _ts;
                        break;
                    case 7:
                        this.timeText = activity.getStringRes(R.string.week_day7) + " " + _ts;
                        break;
                }
            }
        } else {
            // The first date field of now and of the message are compared, so a message from the
            // same one shows month, day and time, for example "03-14 09:05".
            if (nowms[0] == oldms[0]) {
                this.timeText = TimeUtil.formatTime(time, "MM-dd HH:mm");
            } else {
                this.timeText = TimeUtil.formatTime(time, "yyyy-MM-dd");
            }
        }

    }

    public String getTimeText() {
        return this.timeText;
    }

    public SpannableStringBuilder getContentSpan() {
        return this.contentSpan;
    }

    public void setContentSpan(SpannableStringBuilder contentSpan) {
        this.contentSpan = contentSpan;
    }

    public SpannableStringBuilder getSummarySpan() {
        return this.summarySpan;
    }

    public void setSummarySpan(SpannableStringBuilder summarySpan) {
        this.summarySpan = summarySpan;
    }

    public void setSender(ChatMsgViewData sender) {
        this.sender = sender;
    }

    public ChatMsgViewData getSender() {
        return this.sender;
    }
}
