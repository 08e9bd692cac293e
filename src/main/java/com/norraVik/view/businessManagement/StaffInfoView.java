/*
 * Shows one staff member's profile, read from the department selection holder, and lets the user
 * open an editor for a field or delete the member. onShow asks for fresh data according to the
 * item's type. The handlers registered in registerMessageHandler copy matching replies into that
 * item, mark it loaded with setPaused(true) and call refreshViews, which draws nothing until that
 * flag is set. A delete sends a remove-staff command, and its result on channel 31 closes the
 * page. onDestroyState clears the holder's selection so the next page does not reuse this member.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;

import com.norraVik.misc.ValueUtil;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.StaffInfoActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.serialization.selectDepartment.SelectStaffDepartItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.MultiValueViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 员工信息页面
 */
public class StaffInfoView extends BaseView implements View.OnClickListener {

    private ImageView headImage = null;
    private CommonViewRL nickNameView = null;
    private CommonViewRL staffNameView = null;
    private CommonViewRL zallaRixYunIdView = null;
    private CommonViewRL departmentView = null;
    private CommonViewRL jobView = null;
    private CommonViewRL genderView = null;
    private CommonViewRL workingPhoneView = null;
    private CommonViewRL workingEmailView = null;

    /**
     * Created on the first confirmed delete and reused on later ones.
     */
    private WaitDialog waitingDialog = null;
    /**
     * Item read from the department selection holder in onCreateView. The message handlers update
     * it in place and refreshViews draws from it. It is null when nothing was selected, which
     * blocks most clicks and every refresh.
     */
    private MultiValueViewData staffData = null;

    public StaffInfoView() {
        this.setLayoutResId(R.layout.act_staff_info);
    }

    /**
     * Factory that binds a new view to its activity before any view is inflated.
     */
    public static StaffInfoView create(StaffInfoActivity activity) {
        StaffInfoView view = new StaffInfoView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the activity already held does nothing, so the base attach setup runs only
        // once for the same activity.
        if (this.activity != activity) {
            super.attachActivity(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        nickNameView = (CommonViewRL) rootView.findViewById(R.id.cvNickName);
        staffNameView = (CommonViewRL) rootView.findViewById(R.id.cvStaffName);
        zallaRixYunIdView = (CommonViewRL) rootView.findViewById(R.id.cvZallaRixYunId);
        genderView = (CommonViewRL) rootView.findViewById(R.id.cvGender);
        departmentView = (CommonViewRL) rootView.findViewById(R.id.cvDepartment);
        jobView = (CommonViewRL) rootView.findViewById(R.id.cvJob);
        workingPhoneView = (CommonViewRL) rootView.findViewById(R.id.cvWorkingPhone);
        workingEmailView = (CommonViewRL) rootView.findViewById(R.id.cvWorkingEmail);

        // The list page stores its choice in the holder before opening this page; if nothing was
        // stored this is null and the page stays blank.
        staffData = activity.getMainApp().getDepartmentSelectionHolder().getSelectedItem();

        headImage.setOnClickListener(this);
        staffNameView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        departmentView.setOnClickListener(this);
        jobView.setOnClickListener(this);
        workingPhoneView.setOnClickListener(this);
        workingEmailView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean onKeyEvent(int key) {
        // Accepts a key only when it equals the item's position, the same value this page sends as
        // the company id when deleting. With no item, every key is refused.
        return (staffData != null) && (staffData.getPosition() == key);
    }

    @Override
    public void onClick(View v) {
        // Without staff data only the head image and the job row stay active, because those two
        // branches read no field from the item.
        if (staffData == null && v != headImage && v != jobView) {
            return;
        }
        // Each editor receives the field's current value, and the number passed to
        // openModifyNickName selects which field it edits. For example, the work phone row passes
        // 4 with the note value.
        if (v == headImage) {
            //点击头像进入预览
            ActivitySwitcher.openHeadPhotoPreview(activity, staffData);
        } else if (v == staffNameView) {
            //点击真实姓名
            ActivitySwitcher.openModifyNickName(activity, 1, staffData.getSummary());
        } else if (v == genderView) {
            //点击性别
            ActivitySwitcher.openModifyGenderWithUid(activity, staffData.getIndex(), staffData.getCount());
        } else if (v == departmentView) {
            //点击部门
            ActivitySwitcher.openSelectDepartment(activity, new SelectStaffDepartItem(staffData.getPosition(), staffData.getValues().keys()));
        } else if (v == jobView) {
            //点击职位
            ActivitySwitcher.openSelectJob(activity, 1);
        } else if (v == workingPhoneView) {
            //点击工作电话
            ActivitySwitcher.openModifyNickName(activity, 4, staffData.getNote());
        } else if (v == workingEmailView) {
            //点击工作邮箱
            ActivitySwitcher.openModifyNickName(activity, 5, staffData.getLabel());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            // Delete first asks for confirmation, and nothing is sent if the user picks cancel.
            case R.id.item_first:
                // 显示确认删除的对话框
                new CommonDialog.CommonDialogBuilder(this.activity)
                        .setGravity(Gravity.NO_GRAVITY)
                        .setMessageRes(R.string.confirm_delete_this_staff)
                        .setTitleRes(R.string.delete_staff_hint)
                        .setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // A network state of 0 is handled as offline: a toast is shown and
                                // no delete is sent.
                                if (0 == activity.getMainApp().getNetworkState().getState()) {
                                    activity.showToast(activity.getString(R.string.net_error_please_check));
                                } else {
                                    // 发送移除员工的消息
                                    StaffListMessage msg = StaffListMessage.createWithSubCmd(18);
                                    // Builds a batch of one: the staff uid and the company id both
                                    // go into slot 0.
                                    msg.setStaffSize(1);
                                    msg.setStaffUid(staffData.getIndex(), 0);
                                    msg.setCompanyId(staffData.getPosition(), 0);
                                    // The reply comes back as sub-command 18 on channel 31, where
                                    // the handler shows its text and closes the page.
                                    activity.sendMessage(msg);

                                    // 显示等待
                                    if (waitingDialog == null) {
                                        waitingDialog = new WaitDialog(activity);
                                    }

                                    // Cancelling the wait closes the page at once, without waiting
                                    // for the delete result.
                                    waitingDialog.showCancelable(activity.getStringRes(R.string.please_wait), new WaitDialog.CancelCheck() {
                                        @Override
                                        public boolean canCancel() {
                                            activity.backAndRelease();
                                            return true;
                                        }
                                    });
                                }

                                return true;
                            }
                        })
                        .setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
                break;
        }
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Requests go out only while visible. A type 0 item asks for its contact entry by key, a
        // type 99 item asks for user info with sub-command 0, and any other type sends nothing.
        if (this.isVisibleState()) {
            if (staffData != null) {
                // 按状态请求联系人数据
                if (staffData.getType() == 0) {
                    this.activity.sendMessage(ItemListMessage.createWithTextFlag(5, staffData.getKey(), true));

                } else if (staffData.getType() == 99) {
                    this.activity.sendMessage(UserInfoMessage.createSubCmd(0));
                }
            }
        }
        // Runs even when no request was sent, so an item that is already loaded is drawn at once.
        refreshViews();
    }

    private void refreshViews() {
        // isPaused acts as the loaded flag here. Both handlers set it to true after copying a
        // reply, and until then every row keeps its layout default.
        if (staffData == null || staffData.isPaused() == false) {
            return;
        }

        headImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        staffData.loadInto(activity, headImage);

        nickNameView.setRightContentText(staffData.getNickName());
        staffNameView.setRightContentText(staffData.getSummary());

        // The gender code comes from getCount: 1 shows man, 2 shows woman, and any other value,
        // such as 0 from a failed parse in a handler, shows the line placeholder.
        int genderId = R.string.line;
        switch (staffData.getCount()) {
            case 1:
                genderId = R.string.gender_man;
                break;
            case 2:
                genderId = R.string.gender_woman;
                break;
        }
        genderView.setRightContentText(genderId);

        zallaRixYunIdView.setRightContentText(staffData.getDigitId());
        jobView.setRightContentText(staffData.getExtra());
        // The department row joins every stored department value; the handlers rebuild this same
        // map for the matching company.
        departmentView.setRightContentText(staffData.joinValues());
        workingPhoneView.setRightContentText(staffData.getNote());
        workingEmailView.setRightContentText(staffData.getLabel());
    }

    @Override
    protected void registerMessageHandler() {
        // Channel 2 carries item-list replies. Sub-command 3 is a batch of contact entries, and
        // only entries whose text equals this item's key are applied.
        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage m = ItemListMessage.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 3:
                        if (staffData != null) {
                            int count = m.getCount();
                            String staffKey = staffData.getKey();
                            boolean refresh = false;
                            for (int i = 0; i < count; ++i) {
                                String text = m.getText(i);
                                if (staffKey.equals(text)) {
                                    // 更新员工数据
                                    staffData.setNickName(m.getTitle(i));
                                    staffData.setStaffName(m.getThumbnail(i));
                                    staffData.setFilePath(m.getDescription(i));
                                    staffData.setDigitId(m.getDigitId(i));
                                    staffData.setDepartmentId(m.getTag(i));
                                    // The level sets a first gender value, which the matching
                                    // company entry below replaces.
                                    staffData.setCount(m.getLevel(i));

                                    // 更新多企业的信息
                                    int cellCount = m.getRowCount(i);
                                    // An entry can list several companies, and only the cell whose
                                    // value equals the item's position updates the
                                    // company-specific fields.
                                    for (int k = 0; k < cellCount; ++k) {
                                        // In the matching company the gender becomes the parsed
                                        // cell note, or 0 when the note is not a number, and the
                                        // department map is cleared and refilled with fieldSize
                                        // pairs. A fieldSize of 0 therefore leaves the map empty.
                                        if (staffData.getPosition() == m.getCellValue(i, k)) {
                                            // 更新默认的性别值
                                            staffData.setCount(ValueUtil.parseIntOr(m.getCellNote(i, k), 0));

                                            int fieldSize = m.getCellSpan(i, k);
                                            staffData.clearValues();
                                            staffData.setRank(m.getCellWidth(i, k));
                                            staffData.setExtra(m.getCellLabel(i, k));
                                            for (int j = 0; j < fieldSize; ++j) {
                                                staffData.putValue(m.getSubCellValue(i, k, j), m.getSubCellText(i, k, j));
                                            }
                                            staffData.setNote(m.getCellColor(i, k));
                                            staffData.setLevel(m.getCellIcon(i, k));
                                        }
                                    }
                                    // Marks the item loaded. Drawing waits until the loop ends, so
                                    // several matching entries still redraw only once.
                                    staffData.setPaused(true);
                                    refresh = true;
                                }
                            }
                            if (refresh) {
                                refreshViews();
                            }
                        }
                        break;
                }
            }
        });

        // Channel 8 carries user info. Sub-command 0 applies only when its uid equals the item's
        // index, the same value the delete sends as the staff uid.
        registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage m = UserInfoMessage.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 0:
                        if (staffData != null && staffData.getIndex() == m.getUid()) {
                            staffData.setNickName(m.getNickName());
                            staffData.setDepartmentId(m.getDigitId());
                            staffData.setStaffName(m.getDefHead());
                            staffData.setFilePath(m.getSelfHeadUrl());
                            staffData.setDigitId(m.getSelfHead());
                            staffData.setCount(m.getGender());

                            // 处理多公司信息
                            int size = m.getEnterpriseSize();
                            for (int i = 0; i < size; ++i) {
                                // Same company override as the item-list handler, read from the
                                // per-enterprise extras instead of table cells.
                                if (staffData.getPosition() == m.getEnterpriseId(i)) {
                                    // 更新默认的性别值
                                    staffData.setCount(ValueUtil.parseIntOr(m.getExtraText4(i), 0));

                                    int fieldSize = m.getExtraValue6(i);
                                    staffData.clearValues();
                                    staffData.setRank(m.getExtraValue1(i));
                                    staffData.setExtra(m.getExtraText2(i));
                                    for (int j = 0; j < fieldSize; ++j) {
                                        staffData.putValue(m.getExtraPair7(i, j), m.getExtraPairText8(i, j));
                                    }
                                    staffData.setNote(m.getExtraText3(i));
                                    staffData.setLevel(m.getExtraText5(i));
                                }
                            }
                            // Draws right away because this reply carries a single user.
                            staffData.setPaused(true);
                            refreshViews();
                        }
                        break;
                }
            }
        });

        // Channel 31 carries staff-list results. Sub-command 11 shows its text only when it is not
        // empty, and sub-command 18 is the reply to the delete sent from the menu.
        registerListener(31, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StaffListMessage m = StaffListMessage.fromBundle(msg.getData());
                switch (m.getSubCMD()) {
                    case 11:
                        String content = m.getResultStr();
                        if (!TextUtils.isEmpty(content)) {
                            StaffInfoView.this.activity.showToast(content);
                        }
                        break;
                    // 删除员工返回的结果
                    case 18:
                        // The delete result text is shown whatever it holds, and then the page
                        // closes.
                        StaffInfoView.this.activity.showToast(m.getResultStr());
                        // 关闭这个页面
                        StaffInfoView.this.activity.backAndRelease();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // Clearing the shared selection keeps the next opened info page from showing this member.
        activity.getMainApp().getDepartmentSelectionHolder().setSelectedItem((MultiValueViewData) null);

        headImage = null;
        nickNameView = null;
        zallaRixYunIdView = null;
        departmentView = null;
        jobView = null;
        genderView = null;
        staffData = null;
    }
}
