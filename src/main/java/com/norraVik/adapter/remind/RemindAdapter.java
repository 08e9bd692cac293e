/*
 * Lists reminders from the app's item manager, choosing the active or the pending list by
 * listType, which is fixed when the adapter is built. getView recycles rows through a holder kept
 * in the row's tag, and the holder's bind fills in the content text and a time line. The time
 * line's format is chosen by the item's loop type. The activity passed in must be a
 * RemindMainActivity, because the constructor casts it.
 */
package com.norraVik.adapter.remind;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.remind.RemindMainActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.viewData.RemindItemData;

public class RemindAdapter extends BaseAdapter {

    /**
     * Patterns handed to TimeUtil.formatTime; bind picks one from the item's loop type.
     */
    private static String fullDateFormat = "yyyy-MM-dd HH:mm";
    private static String timeFormat = "HH:mm";
    public static String monthDayFormat = "MM-dd";
    private static String dayTimeFormat = "dd号 HH:mm";
    private static String monthDayTimeFormat = "MM-dd HH:mm";

    private RemindMainActivity activity = null;
    private LayoutInflater inflater = null;
    private ItemManager remindManager = null;

    /**
     * 0 selects the active list; any other value selects the pending list, and getCount, getItem
     * and getView all branch on it the same way.
     */
    private int listType = 0;

    public RemindAdapter(BaseActivity activity, int listType) {
        // Throws ClassCastException if another BaseActivity subclass is passed.
        this.activity = (RemindMainActivity) activity;
        this.inflater = activity.getLayoutInflater();
        this.remindManager = this.activity.getMainApp().getItemManager();
        this.listType = listType;
    }

    @Override
    public int getCount() {
        if (this.listType == 0) {
            return this.remindManager.getActiveCount();
        } else {
            return this.remindManager.getPendingCount();
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.listType == 0) {
            return this.remindManager.getActiveItem(position);
        } else {
            return this.remindManager.getPendingItem(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with their rows when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindItemHolder holder = null;
        // Only a newly inflated row pays for the findViewById lookups; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.remind_item, null);

            holder = new RemindItemHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (RemindItemHolder) convertView.getTag();
        }

        if (this.listType == 0) {
            holder.bind(this.remindManager.getActiveItem(position));
        } else {
            holder.bind(this.remindManager.getPendingItem(position));
        }

        return convertView;
    }

    class RemindItemHolder {
        private TextView contentView = null;
        private TextView timeView = null;

        RemindItemHolder(View convertView) {
            this.contentView = (TextView) convertView.findViewById(R.id.content);
            this.timeView = (TextView) convertView.findViewById(R.id.time);
        }

        void bind(RemindItemData item) {
            // A null item returns early, so a recycled row keeps the text of whatever it showed
            // before.
            if (item == null) {
                return;
            }

            // When the manager finds an item with this id, the content shows the draft string in
            // red instead of the item's own text. Both branches set a colour, so a recycled row
            // never keeps a stale red.
            if (RemindAdapter.this.remindManager.getItemById(item.getId()) != null) {
                this.contentView.setText(RemindAdapter.this.activity.getStringRes(R.string.chat_default_draft));
                this.contentView.setTextColor(RemindAdapter.this.activity.getColorRes(R.color.red));
            } else {
                this.contentView.setText(item.getText());
                this.contentView.setTextColor(RemindAdapter.this.activity.getColorRes(R.color.dark_gray));
            }

            // A time of 0 shows the draft string in red in place of a formatted time.
            if (item.getTime() == 0) {
                this.timeView.setText(RemindAdapter.this.activity.getStringRes(R.string.chat_default_draft));
                this.timeView.setTextColor(RemindAdapter.this.activity.getColorRes(R.color.red));

                this.timeView.setVisibility(View.VISIBLE);
            } else {
                this.timeView.setVisibility(View.VISIBLE);
                String time = "";

                // 0 and 1 give a full date; 2 and 11 give loop text, a space and HH:mm; 3 and 10
                // give day text, a space and HH:mm; 5 and 6 append day or month-day with time
                // straight after the loop text. Any other value leaves the time line visible but
                // empty. For example, loop type 2 at 08:30 gives the loop text followed by "
                // 08:30".
                switch (item.getLoopType()) {
                    case 0:
                        time = TimeUtil.formatTime(item.getTime(), fullDateFormat);
                        break;
                    case 1:
                        time = TimeUtil.formatTime(item.getTime(), fullDateFormat);
                        break;
                    case 2:
                        time = item.getLoopTypeText(RemindAdapter.this.activity) + " " + TimeUtil.formatTime(item.getTime(), timeFormat);
                        break;
                    case 3:
                        time = item.getDaysText(RemindAdapter.this.activity) + " " + TimeUtil.formatTime(item.getTime(), timeFormat);
                        break;
                    case 5:
                        // Unlike cases 2 and 3, no space is inserted between the loop text and the
                        // formatted date.
                        time = item.getLoopTypeText(RemindAdapter.this.activity) + TimeUtil.formatTime(item.getTime(), dayTimeFormat);
                        break;
                    case 6:
                        time = item.getLoopTypeText(RemindAdapter.this.activity) + TimeUtil.formatTime(item.getTime(), monthDayTimeFormat);
                        break;
                    case 10:
                        time = item.getDaysText(RemindAdapter.this.activity) + " " + TimeUtil.formatTime(item.getTime(), timeFormat);
                        break;
                    case 11:
                        time = item.getLoopTypeText(RemindAdapter.this.activity) + " " + TimeUtil.formatTime(item.getTime(), timeFormat);
                        break;
                    default:
                        break;
                }
                this.timeView.setText(time);
                // Light gray replaces the red that a recycled row may still carry from the
                // zero-time branch.
                this.timeView.setTextColor(RemindAdapter.this.activity.getColorRes(R.color.light_gray));
            }
        }
    }
}
