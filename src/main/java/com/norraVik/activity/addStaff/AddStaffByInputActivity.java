/*
 * Hosts the manual staff input view, which shows one page per mode number, and adds a "done" head
 * item. The "type" and "enterprise_id" extras, defaulting to 1 and 2, are read before the view is
 * created so it can query them. Back is decided by the view's current mode: mode 0 leaves the
 * activity, mode 1 returns to the view's previous mode, and mode 2 returns to mode 0 or leaves,
 * depending on the page type. Before leaving mode 0 or leaving an edited local page, a
 * confirmation dialog may be shown. Only one dialog at a time is held, and the old one is
 * dismissed before a new one is shown.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.AddStaffByInputView;
import com.norraVik.view.addStaff.InputStaffItem;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 输入添加页面
 */
public class AddStaffByInputActivity extends BaseActivityWithToolBar {

    private int type = 1;
    private int enterpriseId = 2;
    /**
     * Set through queryFlag. When true, leaving from mode 0 skips the leave prompt, even if items
     * have been entered.
     */
    private boolean flag = false;
    private AddStaffByInputView inputView = null;
    /**
     * The most recent dialog, kept so the next dialog can dismiss it first.
     */
    private CommonDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddStaffByInputActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.type = this.getIntent().getIntExtra("type", 1);
        this.enterpriseId = this.getIntent().getIntExtra("enterprise_id", 2);

        this.inputView = AddStaffByInputView.create(this);
        this.showContentView(this.inputView);
        this.setTitle(R.string.add_staff);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setTextItem(0, this.getString(R.string.done));
    }

    /**
     * Has no effect before onCreate has created the view.
     */
    public void setInputMode(int mode){
        if(this.inputView != null){
            this.inputView.createPage(mode);
        }
    }

    @Override
    public void backAndRelease() {
        // Set before the mode check, so it stays true even when back only shows a dialog or
        // changes page.
        this.setReleaseOnSwitchOut(true);

        // Modes other than 0, 1 and 2 do nothing beyond the flag change above.
        switch (this.inputView.getCurrentMode()) {
            case 0:
                // Example: with flag false and 3 entered items, the prompt is shown. With flag
                // true, or with 0 items, the activity is left at once.
                if(!flag && this.getMainApp().getAddStaffInputManager().getItemCount() > 0){
                    this.showLeaveDialog();
                    break;
                }else{
                    this.switchToLastActivity();
                    break;
                }

            case 1:
                this.inputView.createPage(this.inputView.getPreviousMode());
                break;

            case 2:
                // A local page with edits prompts to save. An unedited local page, or any type
                // other than local or remote, returns to mode 0. A remote page leaves the
                // activity.
                if(this.inputView.getAddStaffPage().getMode() == InputStaffItem.TYPE_LOCAL){
                    if(this.inputView.getAddStaffPage().isModified()){
                        this.showUnsavedChangesDialog();
                        break;
                    }
                    this.inputView.createPage(0);

                } else if (this.inputView.getAddStaffPage().getMode() == InputStaffItem.TYPE_REMOTE) {
                    this.switchToLastActivity();
                } else {
                    this.inputView.createPage(0);
                }

                break;
        }
    }

    @Override
    protected void initViews() {

    }

    public int getType(){
        return this.type;
    }

    public int getEnterpriseId(){
        return this.enterpriseId;
    }

    private void showUnsavedChangesDialog() {
        this.dismissDialog();

        // Hides the soft keyboard attached to the page's edit text before the dialog appears.
        this.closeSoftInput(this.inputView.getAddStaffPage().getEditText());
        this.dialog = new CommonDialog.CommonDialogBuilder(this)
                .setGravity(0)
                .setMessageRes(R.string.staff_info_changed)
                .setConfirmButton(R.string.save, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog droid) {
                        // Moves to mode 0 only if isSaved reports success after save; otherwise
                        // the page stays in mode 2.
                        inputView.getAddStaffPage().save();
                        if (inputView.getAddStaffPage().isSaved()) {
                            inputView.createPage(0);
                        }
                        return true;
                    }
                })
                .setCancelButton(R.string.not_save, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog droid) {
                        // Discards the edits by returning to mode 0 without saving.
                        inputView.createPage(0);
                        return true;
                    }
                })
                .show();
    }

    private void showLeaveDialog(){
        this.dismissDialog();

        this.dialog = new CommonDialog.CommonDialogBuilder(this)
                .setGravity(0)
                .setMessageRes(R.string.leave_without_saving)
                .setConfirmButton(R.string.leave_now, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog droid) {
                        // Leaves directly; entered items are not saved here.
                        switchToLastActivity();
                        return true;
                    }
                })
                .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog droid) {
                        return true;
                    }
                })
                .show();
    }

    /**
     * Called before each new dialog, so at most one of this activity's dialogs is shown at a time.
     */
    private void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Decides whether leaving from mode 0 can skip the confirmation prompt.
     */
    public void queryFlag(boolean flag){
        this.flag = flag;
    }
}
