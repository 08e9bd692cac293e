/*
 * Opens the attendance rule editor for either a new rule or an existing one. The rule comes as a
 * Serializable extra, and a new AttendanceRuleData(0) replaces it when absent. A rule id of 0
 * marks a new rule. In that case the current enterprise user becomes the creator and the create
 * title is shown; otherwise the edit title is shown.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.attendance.AttendanceRuleData;
import com.norraVik.view.attendance.AttendanceCreateView;

public class AttendanceCreateActivity extends BaseActivityWithToolBar {

    private AttendanceCreateView createView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceCreateActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the bundle is checked
        // before the rule is read.
        AttendanceRuleData data = bundle == null ? null : (AttendanceRuleData) bundle.getSerializable("attendance_data");
        createView = AttendanceCreateView.create(this);

        if(data == null){
            data = new AttendanceRuleData(0);
        }

        // The id is read once here and drives both the creator assignment and the title choice.
        int ruleId = data.getRuleId();

        if(ruleId == 0){
            // Only rules with id 0 get a creator set here. An existing rule keeps the creator it
            // arrived with.
            data.setCreatorId(getMainApp().getEnterpriseData().getIndex());
        }

        // This key is "enterprise_id" rather than "1/", and the default is -1.
        int index = getIntent().getIntExtra("enterprise_id", -1);
        createView.setRuleData(index,data);

        showContentView(createView);
        setTitle(ruleId==0?R.string.attendance_create_rule:R.string.attendance_edit_rule);

    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItemStyle(0, 2);
        headMenu.setMenuItem(0,false,R.string.save);
    }

    @Override
    public void backAndRelease() {
        // The base back handling runs first. Then the release flag is set and the previous
        // activity is resumed.
        super.backAndRelease();
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
