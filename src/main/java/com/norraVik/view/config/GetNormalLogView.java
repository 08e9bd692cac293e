/*
 * Lets the user pick a start and end day, enter a user id and send a message with sub-command 5
 * carrying the id and the range. Each picked time is kept as an int tag on its text view, but the
 * formatted text is what gets sent. onCreateView must run first, since it finds the views and
 * wires one shared click listener to all three.
 */
package com.norraVik.view.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.MapMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;

public class GetNormalLogView extends BaseView {
    private TextView startTimeView;
    private TextView endTimeView;
    private Button uploadButton;
    private EditText userIdEdit;

    public static GetNormalLogView newInstance(BaseActivity atv) {
        GetNormalLogView instance = new GetNormalLogView();
        instance.attachActivity(atv);
        return instance;
    }

    public GetNormalLogView() {
        super();
        this.setLayoutResId(R.layout.layout_get_normal_log);
    }

    @Override
    public void attachActivity(BaseActivity atv) {
        super.attachActivity(atv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.startTimeView = (TextView) this.rootView.findViewById(R.id.startTimeTv);
        this.endTimeView = (TextView) this.rootView.findViewById(R.id.endTimeTv);
        this.uploadButton = (Button) this.rootView.findViewById(R.id.uploadBtn);
        this.userIdEdit = (EditText) this.rootView.findViewById(R.id.userIDEt);

        this.initClickListeners();
        return this.rootView;
    }

    private void initClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.startTimeTv:
                        showTimePicker(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                // An untagged end counts as 0, meaning no limit. So start 500 with
                                // end 400 is refused by returning false, while start 500 with no
                                // end is accepted.
                                int endTime = endTimeView.getTag() == null ? 0 : (Integer) endTimeView.getTag();
                                if (endTime != 0 && time > endTime) {
                                    activity.showToastRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                }
                                startTimeView.setTag(time);
                                startTimeView.setText(formatDate(time));
                                return true;
                            }
                        });
                        break;
                    case R.id.endTimeTv:
                        showTimePicker(new DateTimePickerMenu.DateSelectCallback() {
                            @Override
                            public boolean accept(int time) {
                                // An untagged start counts as 0, so any end is accepted. Equal
                                // start and end also pass, since only start greater than end is
                                // refused.
                                int startTime = startTimeView.getTag() == null ? 0 : (Integer) startTimeView.getTag();
                                if (startTime > time) {
                                    activity.showToastRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                }
                                endTimeView.setTag(time);
                                endTimeView.setText(formatDate(time));
                                return true;
                            }
                        });
                        break;
                    case R.id.uploadBtn:
                        String userId = userIdEdit.getText().toString();
                        // An empty user id stops the upload with a toast, while the dates may stay
                        // unset.
                        if (TextUtils.isEmpty(userId)) {
                            activity.showToast("用户id不能为空");
                            return;
                        }
                        // The range sent is the yyyyMMdd text shown, not the int tags, and an
                        // unset field is sent as "0".
                        String startTime = TextUtils.isEmpty(startTimeView.getText().toString()) ? "0" : startTimeView.getText().toString();
                        String endTime = TextUtils.isEmpty(endTimeView.getText().toString()) ? "0" : endTimeView.getText().toString();
                        MapMessage message = MapMessage.createWithSubCmd(5);
                        message.setThirdText(userId);
                        message.setTextArray(new String[]{startTime, endTime});
                        activity.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }
        };
        this.uploadButton.setOnClickListener(clickListener);
        this.endTimeView.setOnClickListener(clickListener);
        this.startTimeView.setOnClickListener(clickListener);
    }

    private String formatDate(int time) {
        // A time of 0 gives an empty string, which the upload path then sends as "0".
        return time == 0 ? "" : TimeUtil.formatTime(time, "yyyyMMdd");
    }

    private void showTimePicker(DateTimePickerMenu.DateSelectCallback callback) {
        // Mode 2 with the preselected time from TimeUtil.getElapsedSeconds(), regardless of any
        // earlier pick; the callback decides whether the chosen time is kept.
        new DateTimePickerMenu(this.activity).setMode(2)
                .setSelectedTime(TimeUtil.getElapsedSeconds())
                .setCallback(callback).show();
    }
}
