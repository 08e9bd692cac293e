/*
 * Shows the edit history of one work task from a WorkTaskRecordList. Each row holds the editor's
 * avatar and name, the edit time, and a sentence made of a coloured label and a value.
 * buildRecordStrings builds that sentence from the record's sort index, turning member lists,
 * priorities, states and attachment names into readable text. Members whose data is not loaded yet
 * are requested with an ItemListMessage and marked as loading, so each is requested only once.
 * Tapping the content text switches it between four collapsed lines and full length.
 */
package com.norraVik.adapter.work;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.workcalendar.WorkTaskRecordList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.WorkTaskRecordViewData;
import com.norraVik.viewData.RepeatRemindData;

import java.net.URLDecoder;

public class WorkTaskRecordAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    /**
     * Supplies the records, the member entries and the task itself; the count and each row are
     * read from it on every call, not copied.
     */
    private WorkTaskRecordList taskManager = null;

    public WorkTaskRecordAdapter(BaseActivity activity, WorkTaskRecordList taskManager) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.taskManager = taskManager;
    }

    @Override
    public int getCount() {
        return this.taskManager.getRecordCount();
    }

    @Override
    public Object getItem(int position) {
        return this.taskManager.getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its record if the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskRecordHolder holder = null;

        // Only a newly inflated row pays for the findViewById lookups; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.work_task_record_item, null);

            holder = new TaskRecordHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (TaskRecordHolder) convertView.getTag();
        }

        holder.bind(this.taskManager.getRecord(position));

        return convertView;
    }

    private class TaskRecordHolder {
        ImageView headIcon = null;
        TextView nameView = null;
        TextView editHintView = null;
        TextView timeView = null;
        TextView contentView = null;

        TaskRecordHolder(View convertView) {
            this.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
            this.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            this.editHintView = (TextView) convertView.findViewById(R.id.tv_edit_hint);
            this.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            this.contentView = (TextView) convertView.findViewById(R.id.tv_edit_content);

            // Hidden for every row; nothing in this class shows it again.
            this.editHintView.setVisibility(View.GONE);
            // Tapping the content toggles between collapsed (4 lines) and fully expanded
            this.contentView.setOnClickListener(new View.OnClickListener() {

                // The flag belongs to the listener and so to the row view, not to a record: a
                // recycled row keeps its expanded state for the next record bound into it. It
                // starts false, so the first tap expands.
                boolean expanded = false;

                @Override
                public void onClick(View v) {
                    if (this.expanded) {
                        this.expanded = false;
                        TaskRecordHolder.this.contentView.setMaxLines(4);
                        TaskRecordHolder.this.contentView.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        // Turning off single-line mode and clearing the ellipsis lets the whole
                        // text show; collapsing sets the 4-line limit again.
                        TaskRecordHolder.this.contentView.setSingleLine(false);
                        TaskRecordHolder.this.contentView.setEllipsize(null);
                        this.expanded = true;
                    }
                }

            });
        }

        void bind(WorkTaskRecordViewData recordData) {
            if (recordData == null) {
                return;
            }

            // The record's state code is the member id of whoever made the edit.
            int editorId = recordData.getStateCode();

            // The returned entry is used straight away without a null check, so getMember must
            // return an entry for every id, loaded or not; loading is handled at the end of bind.
            AttendanceDayMapViewData editor = WorkTaskRecordAdapter.this.taskManager.getMember(editorId);
            editor.loadInto(WorkTaskRecordAdapter.this.activity, this.headIcon);

            this.nameView.setText(editor.getDisplayTextOrDay(WorkTaskRecordAdapter.this.taskManager.getTask().getRemindTime()));

            // The record's priority field carries the edit time; it is narrowed to int before it
            // is passed to TimeUtil.formatTime.
            long editTime = recordData.getPriority();
            this.timeView.setText(TimeUtil.formatTime((int) editTime, "yyyy-MM-dd HH:mm"));

            String[] recordStrs = buildRecordStrings(recordData);

            // The sentence is label, space, value, and items[0] is not used. For example, a label
            // of 5 characters with the value "\"Plan\"" gives an 12-character text whose first 5
            // characters are coloured.
            SpannableStringBuilder builder = new SpannableStringBuilder(recordStrs[1] + " " + recordStrs[2]);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(WorkTaskRecordAdapter.this.activity.getColorRes(R.color.record_content_hint_color));

            // The span covers exactly the label, from 0 to its length, so the value keeps the
            // view's own colour.
            builder.setSpan(colorSpan, 0, recordStrs[1].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            this.contentView.setText(builder);

            // The editor's data is requested at most once. startLoading stops every later rebind
            // of an unloaded editor from sending the same message again.
            if (!editor.isInitialized() && !editor.isLoading()) {
                editor.startLoading();
                WorkTaskRecordAdapter.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, editor.getKey(), true));
            }
        }

        /**
         * Returns three strings: [0] is always empty, [1] is a label from resources and [2] is the
         * value, usually wrapped in double quotes. A few kinds have an empty value, and cases 6
         * and 7 leave it unset when their remark cannot be parsed.
         */
        private String[] buildRecordStrings(WorkTaskRecordViewData record) {
            String[] items = new String[3];
            // Shared by cases 5, 6 and 7; it is new for each call, so it starts empty.
            StringBuilder builder = new StringBuilder();

            switch (record.getSortIndex()) {
                case 1:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.created_work);
                    // Creation shows the task's current title from the manager, not text stored in
                    // the record.
                    items[2] = new StringBuilder().append("\"").append(WorkTaskRecordAdapter.this.taskManager.getTask().getTitle()).append("\"").toString();
                    break;
                case 2:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_title_to);
                    items[2] = new StringBuilder().append("\"").append(record.getRemark()).append("\"").toString();
                    break;
                case 3:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_content_to);
                    items[2] = new StringBuilder().append("\"").append(record.getRemark()).append("\"").toString();
                    break;
                case 4:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_handle_time_to);

                    // The remark is turned into readable repeat text by WorkTaskRecordViewData
                    // before it is quoted.
                    items[2] = new StringBuilder().append("\"").append(WorkTaskRecordViewData.getRepeatDescription(WorkTaskRecordAdapter.this.activity, record.getRemark())).append("\"").toString();
                    break;
                case 5: {
                    // Members only in the old list were removed, members only in the new list were added
                    items[0] = "";

                    // list1 is parsed from the description and list2 from the remark; the two are
                    // compared in both directions below.
                    ConcurrentObjectList<Integer> list1 = new ConcurrentObjectList<Integer>();
                    UserViewData loginUser = WorkTaskRecordAdapter.this.activity.getMainApp().getEnterpriseData();
                    // -1 is passed to parseMembers when the app has no enterprise data.
                    int loginUserId = -1;
                    if (loginUser != null) {
                        loginUserId = loginUser.getIndex();
                    }
                    WorkTaskRecordViewData.parseMembers(record.getDescription(), 0, loginUserId, list1);
                    ConcurrentObjectList<Integer> list2 = new ConcurrentObjectList<Integer>();
                    WorkTaskRecordViewData.parseMembers(record.getRemark(), 0, loginUserId, list2);
                    StringBuilder removedBuilder = new StringBuilder();
                    boolean hasRemoved = false;
                    int size1 = list1.size();
                    for (int i = 0; i < size1; i++) {
                        int memberId = list1.get(i);
                        // contains scans list2, so the comparison costs the product of the two
                        // list sizes.
                        if (!list2.contains(memberId)) {

                            AttendanceDayMapViewData memberData = WorkTaskRecordAdapter.this.taskManager.getMember(memberId);
                            // Every name but the first is preceded by a full-width comma and a
                            // space. For example, removed members A and B give "\"A\"， \"B\"".
                            if (!hasRemoved) {
                                hasRemoved = true;
                            } else {
                                removedBuilder.append("，");
                                removedBuilder.append(" ");
                            }
                            String name = memberData.getDisplayTextOrDay(WorkTaskRecordAdapter.this.taskManager.getTask().getRemindTime());
                            // A member whose name is still empty shows the loading text, and its
                            // data is requested just below.
                            if (TextUtils.isEmpty(name)) {
                                removedBuilder.append(WorkTaskRecordAdapter.this.activity.getStringRes(R.string.loading_index));

                            } else {
                                removedBuilder.append("\"");
                                removedBuilder.append(name);
                                removedBuilder.append("\"");
                            }

                            // The same once-only request guard as in bind: startLoading keeps
                            // later rebinds from sending the message again.
                            if (!memberData.isInitialized() && !memberData.isLoading()) {
                                memberData.startLoading();
                                WorkTaskRecordAdapter.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, memberData.getKey(), true));
                            }
                        }
                    }

                    StringBuilder addedBuilder = new StringBuilder();
                    boolean hasAdded = false;
                    int size2 = list2.size();
                    for (int i = 0; i < size2; i++) {
                        int memberId = list2.get(i);
                        // Mirrors the removal loop with the lists swapped: ids only in list2 were
                        // added.
                        if (!list1.contains(memberId)) {
                            AttendanceDayMapViewData memberData = WorkTaskRecordAdapter.this.taskManager.getMember(memberId);
                            if (!hasAdded) {
                                hasAdded = true;
                            } else {
                                addedBuilder.append("，");
                                addedBuilder.append(" ");
                            }
                            String name = memberData.getDisplayTextOrDay(WorkTaskRecordAdapter.this.taskManager.getTask().getRemindTime());
                            if (TextUtils.isEmpty(name)) {
                                addedBuilder.append(WorkTaskRecordAdapter.this.activity.getStringRes(R.string.loading_index));

                            } else {
                                addedBuilder.append("\"");
                                addedBuilder.append(name);
                                addedBuilder.append("\"");
                            }
                            if (!memberData.isInitialized() && !memberData.isLoading()) {
                                memberData.startLoading();
                                WorkTaskRecordAdapter.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, memberData.getKey(), true));
                            }
                        }
                    }

                    // The mixed case starts from the empty shared builder, so its value begins
                    // with a line break and each group sits on its own line below the label. If
                    // neither side changed, the member edit label shows with an empty value.
                    if (hasRemoved && hasAdded) {
                        items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.edit_task_members);
                        // Added members come before removed ones. For example, with B added and A
                        // removed, the value is a line break, the added label, "\"B\"", another
                        // line break, the deleted label and "\"A\"".
                        items[2] = builder.append("\n").append(WorkTaskRecordAdapter.this.activity.getStringRes(R.string.have_added)).append(addedBuilder.toString()).append("\n").append(WorkTaskRecordAdapter.this.activity.getStringRes(R.string.have_deleted)).append(removedBuilder.toString()).toString();
                    } else if (hasRemoved) {
                        items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.delete_task_members);
                        items[2] = removedBuilder.toString();
                    } else if (hasAdded) {
                        items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.add_task_members);
                        items[2] = addedBuilder.toString();
                    } else {
                        items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.edit_task_members);
                        items[2] = "";
                    }

                }
                    break;
                case 6:
                    try {
                        items[0] = "";
                        items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_priority_to);
                        // A remark that is not a number, or is null, throws NumberFormatException;
                        // the error is logged and items[2] stays unset while the label is already
                        // filled.
                        int priority = Integer.valueOf(record.getRemark());
                        items[2] = builder.append("\"").append(RepeatRemindData.describeImportance(WorkTaskRecordAdapter.this.activity, priority)).append("\"").toString();

                    } catch (NumberFormatException e) {
                        Logger2.error("workCalendar~", "WorkTaskRecordAdapter(getRecordStr) error: " + record.getRemark());
                    }
                    break;
                case 7: {

                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_state_to);
                    // A null result leaves items[2] unset. Otherwise index 1 equal to 1 shows the
                    // finished text, and any other value shows the pending text.
                    int[] notification = WorkTaskRecordViewData.parseState(record.getRemark());
                    if (notification != null) {
                        items[2] = builder.append("\"").append(notification[1] == 1 ? WorkTaskRecordAdapter.this.activity.getStringRes(R.string.remind_finished) : WorkTaskRecordAdapter.this.activity.getStringRes(R.string.pending)).append("\"").toString();
                    }

                    break;
                }
                case 8:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_style_to);
                    items[2] = "";
                    break;
                case 10:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_upload_attach);
                    // An uploaded attachment's name is URL-decoded from the remark; case 11
                    // decodes the description for a deleted attachment instead.
                    items[2] = new StringBuilder().append("\"").append(URLDecoder.decode(record.getRemark())).append("\"").toString();
                    break;
                case 11:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_delete_attach);
                    items[2] = new StringBuilder().append("\"").append(URLDecoder.decode(record.getDescription())).append("\"").toString();
                    break;
                case 12:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_remind_members);
                    items[2] = "";
                    break;
                case 13:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work_remind_time);
                    items[2] = "";
                    break;
                // Sort index 9 and any index without a case of its own get the generic edit label
                // and an empty value.
                default:
                    items[0] = "";
                    items[1] = WorkTaskRecordAdapter.this.activity.getStringRes(R.string.modify_work);
                    items[2] = "";
                    break;
            }

            return items;
        }

    }

}
