/*
 * Hosts three stacked pages for adding staff, a phone-number list, a department picker and a
 * single-entry editor, inside one layout, and createPage shows one at a time. attachActivity
 * builds the pages and wires them to the shared AddStaffInputManager, so it has to run before
 * onCreateView inflates them. Submitting from the list first sends a content-filter request. The
 * filter reply handled in registerMessageHandler then sends the real add request, and the add
 * result decides whether to toast, list the failed entries or leave. currentMode and previousMode
 * let the department picker return to the page that opened it.
 */
package com.norraVik.view.addStaff;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.addStaff.AddStaffByInputActivity;
import com.norraVik.adapter.staff.InputStaffAdapter;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.AddStaffInputManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.DataItemHolder;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;

import java.util.ArrayList;

/**
 * 通过输入方式添加员工的页面
 */
public class AddStaffByInputView extends BaseView {
    private AddStaffByInputActivity addStaffByInputActivity = null;

    private RelativeLayout inputRoot = null;
    private RelativeLayout departmentRoot = null; // 选择部门的界面
    private RelativeLayout editRoot = null;

    private NewStaffItem inputPage = null; // 手机号码输入界面
    private DepartmentPage departmentPage = null; // 选择部门列表的界面
    private InputStaffItem addStaffPage = null; // 新建或编辑单个条目的界面

    private LoadingDialog progressDialog; // 菊花对话框

    /**
     * Both hold MODE_* values. createPage moves currentMode into previousMode on every call, so
     * previousMode is the page shown just before the current one.
     */
    private int previousMode;
    private int currentMode;

    /**
     * Shared list manager taken from the application object. It holds the entered items, feeds the
     * input page's adapter and is read by both message listeners.
     */
    private AddStaffInputManager staffManager = null;

    /**
     * This stays -1 until a department selection is opened. It is compared against
     * InputStaffItem.NO_POSITION to tell a new item from an existing one.
     */
    private int selectedIndex = -1;// 在哪个条目上选择的部门, 新建的= InputStaffItem.NO_POSITION

    public AddStaffByInputView() {
        this.setLayoutResId(R.layout.add_staff_by_input);
    }

    /**
     * 创建方法
     */
    public static AddStaffByInputView create(BaseActivity activity) {
        AddStaffByInputView view = new AddStaffByInputView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast requires the host to be an AddStaffByInputActivity; any other activity throws
        // ClassCastException here.
        addStaffByInputActivity = (AddStaffByInputActivity) activity;

        staffManager = addStaffByInputActivity.getMainApp().getAddStaffInputManager();

        // 创建对象
        inputPage = new NewStaffItem(this, staffManager);
        departmentPage = new DepartmentPage(this, staffManager);
        addStaffPage = new InputStaffItem(addStaffByInputActivity, this, staffManager);

        // The manager gets the list page's adapter and the editor as its callback. onDestroyState
        // sets both back to null.
        staffManager.setAdapter(inputPage.getAdapter());
        staffManager.setCallback(addStaffPage);
        staffManager.registerMessageListener(addStaffByInputActivity);

        inputPage.setActivity(addStaffByInputActivity);
        departmentPage.setActivity(addStaffByInputActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // inflate 3个界面
        inputPage.initView(inflater);
        departmentPage.inflate(inflater);
        addStaffPage.initView();

        // 求3个界面的引用
        inputRoot = (RelativeLayout) rootView.findViewById(R.id.layout_main_root1);
        departmentRoot = (RelativeLayout) rootView.findViewById(R.id.layout_main_root2);
        editRoot = (RelativeLayout) rootView.findViewById(R.id.layout_main_root3);

        // 自己应该操作 n个界面的有效的View
        inputRoot.addView(inputPage.getView());
        departmentRoot.addView(departmentPage.getView());
        editRoot.addView(addStaffPage.getView());

        // 添加类型为1时直接进入详细编辑界面, 否则进入输入界面
        previousMode = addStaffByInputActivity.getType() == 1 ? MODE_DETAIL : MODE_INPUT;
        // Both modes start equal. createPage below copies currentMode into previousMode, so after
        // it runs both still hold the starting mode.
        this.currentMode = this.previousMode;

        // The editor is cleared and set to remote mode for type 1, or new mode otherwise. The
        // MODE_DETAIL branch of createPage reads this mode for its title, so it must be set before
        // createPage.
        addStaffPage.clearData();
        addStaffPage.setMode(addStaffByInputActivity.getType() == 1 ? InputStaffItem.TYPE_REMOTE : InputStaffItem.TYPE_NEW);

        // 显示初始界面
        this.createPage(this.currentMode);

        return rootView;
    }

    private void setHeaderItemVisible(boolean isVisiable) {
        this.addStaffByInputActivity.getHeadMenu().setItemVisible(0, isVisiable);
    }

    private void setHeaderText(String str) {
        this.addStaffByInputActivity.getHeadMenu().setTextItem(0, str);
    }

    public final static int MODE_INPUT = 0x00;// header上显示"完成"然后手机号码的输入框==INPUT
    public final static int MODE_SELECT_DEPARTMENT = 0x01;// 选择部门
    public final static int MODE_DETAIL = 0x02;// header上显示"完成"然后是信息编辑表==DETAIL

    /**
     * Every call, even to the page already shown, shifts currentMode into previousMode. For
     * example, from INPUT, openDepartmentSelect gives previous=INPUT and current=SELECT;
     * confirming then returns with previous=SELECT and current=INPUT.
     */
    public void createPage(int pageType) {
        this.previousMode = this.currentMode;
        this.currentMode = pageType;

        switch (this.currentMode) {
            case MODE_INPUT:
                this.setHeaderText(addStaffByInputActivity.getString(R.string.done));
                this.setHeaderItemVisible(true);
                // The soft keyboard is closed from the view of the page being shown.
                addStaffByInputActivity.closeSoftInput(inputPage.getView());

                inputRoot.setVisibility(View.VISIBLE);
                departmentRoot.setVisibility(View.GONE);
                editRoot.setVisibility(View.GONE);
                this.addStaffByInputActivity.setTitle(R.string.add_staff);

                inputPage.refresh();
                break;
            case MODE_SELECT_DEPARTMENT:
                this.setHeaderText(addStaffByInputActivity.getString(R.string.confirm));
                this.setHeaderItemVisible(true);
                addStaffByInputActivity.closeSoftInput(departmentPage.getView());

                inputRoot.setVisibility(View.GONE);
                departmentRoot.setVisibility(View.VISIBLE);
                editRoot.setVisibility(View.GONE);
                this.addStaffByInputActivity.setTitle(R.string.select_department);


                Logger2.wtf("debugTest", "AddStaffByInputView(setCurrentView) : m_indexIfSelectDepartment = " + this.selectedIndex);
                // For an existing list item, the current department comes from the manager at
                // selectedIndex; otherwise it comes from the editor's own item. That department's
                // index preselects a row, or -1 when there is none.
                ImageViewData departData = null;
                if (this.selectedIndex != InputStaffItem.NO_POSITION) {// 不是新建的
                    DataItemHolder itemData = staffManager.getItem(this.selectedIndex);
                    departData = itemData.getViewData();
                    departmentPage.setDepartment(departData);
                } else {
                    departData = addStaffPage.getItemData().getViewData();
                    departmentPage.setDepartment(departData);
                }

                departmentPage.setSelectedIndex(departData==null?-1:departData.getIndex());
                break;
            case MODE_DETAIL://单个修改的界面
                this.setHeaderText(addStaffByInputActivity.getString(R.string.done));
                this.setHeaderItemVisible(false); // the detail page has its own save/submit buttons
                inputRoot.setVisibility(View.GONE);
                departmentRoot.setVisibility(View.GONE);
                editRoot.setVisibility(View.VISIBLE);
                // The title follows the editor's mode: TYPE_LOCAL shows the edit-info title, and
                // every other mode shows the add title.
                this.addStaffByInputActivity.setTitle(addStaffPage.getMode()==InputStaffItem.TYPE_LOCAL ? R.string.edit_staff_info : R.string.add_staff);

                addStaffPage.refreshView();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the index to the manager's addNewItem and returns its result unchanged.
     */
    public boolean isStaffSelected(int index) {
        return staffManager.addNewItem(index);
    }

    /**
     *  得到Person page 对象
     */
    public InputStaffItem getAddStaffPage() {
        return this.addStaffPage;
    }

    public void openDepartmentSelect(int itemIndex) {
        // selectedIndex must be set before createPage, because the MODE_SELECT_DEPARTMENT branch
        // reads it to find the current department.
        this.selectedIndex = itemIndex;
        createPage(MODE_SELECT_DEPARTMENT);// 去选择部门, 从哪里去的, 还得回哪去呀
    }

    public int getCurrentMode() {
        return this.currentMode;
    }

    public int getPreviousMode() {
        return this.previousMode;
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(31, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                StaffListMessage message = StaffListMessage.fromBundle(msg.getData());

                int type = message.getSubCMD();
                switch (type) {
                    case 1:// 网络错误
                        showNetDownDialog();
                        break;
                    case 2:// 添加员工结果
                        // When the result is -1, count is the number of staff that could not be
                        // added, as the dialog title below shows; zero means every entry went
                        // through.
                        int result = message.getStaffResult();//成功失败原因 -1 成功  -2无权限
                        if (result == -1) {
                            int count = message.getStaffSize();
                            if (count > 0) {
                                dismissProgressDialog();
                                if (currentMode == MODE_DETAIL) {//为单个修改的界面
                                    addStaffByInputActivity.showToast(addStaffByInputActivity.getString(R.string.single_staff_can_not_add));
                                } else {
                                    String title = count + addStaffByInputActivity.getString(R.string.staff_can_not_add);

                                    // Each label is numbered from 1 and uses the name, or the
                                    // phone when the name is empty. For example, count 2 with
                                    // names "Li" and "" gives "1. Li" and "2. " followed by the
                                    // second phone.
                                    HashList<Integer, String> itemLabels = new HashList<Integer, String>();
                                    for (int i = 0; i < count; i++) {
                                        String name = message.getStaffName(i);
                                        itemLabels.append(i, (i + 1) + ". " + (TextUtils.isEmpty(name) ? message.getStaffPhone(i) : name));
                                    }

                                    new CommonDialogBuilder(addStaffByInputActivity)
                                            .setGravity(1)
                                            .setMessage(title)
                                            .setItemLabels(itemLabels)
                                            .setConfirmButton(R.string.i_know, new OnButtonClickListener() {
                                                @Override
                                                public boolean onButtonClick(CommonDialog dialog) {
                                                    return true;
                                                }
                                            })
                                            .show();
                                }

                                // 只保留未能添加的条目
                                ArrayList<DataItemHolder> addedItems = new ArrayList<>();
                                // Entries are looked up by the uid in the reply, and uids with no
                                // matching item are dropped. The list from getItems() is then
                                // cleared and refilled in reply order, so only the reported
                                // entries remain for refresh to redraw.
                                for (int i = 0; i < count; i++) {
                                    int uid = message.getStaffUid(i);
                                    DataItemHolder newItem = staffManager.getItem(uid);
                                    if (newItem != null) {
                                        addedItems.add(newItem);
                                    }
                                }
                                staffManager.getItems().clear();
                                for (int i = 0; i < addedItems.size(); i++) {
                                    DataItemHolder item = addedItems.get(i);
                                    staffManager.addItem(item);
                                }

                                inputPage.refresh();
                            } else {
                                dismissProgressDialog();
                                addStaffByInputActivity.showToast(addStaffByInputActivity.getString(R.string.staff_opt_add_success));

                                // In input mode the page leaves. In detail mode it stays and
                                // resets the form when the editor has a follow-up entry pending,
                                // and otherwise leaves as well.
                                if (currentMode == MODE_INPUT) {// 手机输入界面
                                    addStaffByInputActivity.queryFlag(true);
                                    addStaffByInputActivity.backAndRelease();
                                } else if (currentMode == MODE_DETAIL) {//详细信息界面, 有二次编辑待处理时不能直接退出


                                    if (addStaffPage.isContinueRequested()) {//有二次编辑待处理，
                                        addStaffPage.resetInput();
                                    } else {
                                        addStaffByInputActivity.queryFlag(true);
                                        addStaffByInputActivity.backAndRelease();
                                    }
                                }
                            }

                        } else if (result == -2) {//无权限
                            showMessageDialog(addStaffByInputActivity.getString(R.string.add_staff_no_privilege), false);
                        }
                        break;
                    case 6:// 添加失败
                        result = message.getStaffResult();
                        // The failure code is formatted into the reason string unchanged.
                        showMessageDialog(String.format(addStaffByInputActivity.getString(R.string.add_staff_failed_reason), result), false);
                        break;
                    case 19: {// 内容过滤检查结果
                        // Filter type 2 answers the batch check sent by sendAddRequest, and type 1
                        // answers the editor's single-entry check. With no flagged words, type 2
                        // builds a sub-command 0 request that carries every item's title as name,
                        // subtitle as phone and department index; type 1 clears the editor's
                        // stored name and submits.
                        ArrayList<String> filterWords = message.getFilterWords();
                        if (filterWords.size() == 0) {
                            if (message.getFilterType() == 2) {
                                StaffListMessage reqMsg = StaffListMessage.createWithSubCmd(0);
                                int count = staffManager.getItems().size();
                                reqMsg.setStaffSize(count);
                                reqMsg.setStaffType(addStaffByInputActivity.getType());
                                reqMsg.setCompanyId(addStaffByInputActivity.getEnterpriseId(), 0);
                                for (int index = 0; index < count; ++index) {
                                    DataItemHolder item = staffManager.getItems().get(index);
                                    reqMsg.setStaffName(item.getTitle(), index);
                                    reqMsg.setStaffPhone(item.getSubtitle(), index);
                                    reqMsg.setStaffDep(item.getViewData().getIndex(), 0, index);
                                }

                                activity.sendMessage(reqMsg);
                            } else if (message.getFilterType() == 1) {
                                addStaffPage.setOriginalName(null);
                                addStaffPage.sendAddStaff();
                            }
                        } else {
                            // With flagged words, the progress dialog closes. The batch path marks
                            // the flagged items in the manager, and the single path hands the
                            // first flagged word to the editor.
                            dismissProgressDialog();
                            activity.showToastRes(R.string.content_filter_please_input_again);

                            if (message.getFilterType() == 2) {
                                staffManager.markSelected(filterWords);
                            } else if (message.getFilterType() == 1) {
                                dismissProgressDialog();
                                addStaffPage.setOriginalName(filterWords.get(0));
                            }
                        }
                        break;
                    }
                }
            }
        });

        registerListener(2, new ListenerCallback() { // 刷新部门列表
            @Override
            public void onMessage(Message msg) {

                ItemListMessage message = ItemListMessage.fromBundle(msg.getData());
                int count = message.getCount();

                for (int i = 0; i < count; i++) {

                    // Only entries whose getMeasuredWidth value is 3 are handled, and
                    // getMeasuredHeight gives the group index within the department list.
                    int type = message.getMeasuredWidth(i);
                    if (type == 3) {
                        int index = message.getMeasuredHeight(i);

                        // Sub-command 3 copies the entry's fields onto the existing group, and 4
                        // removes the group at that index. The page refreshes after each handled
                        // entry.
                        switch (message.getSubCMD()) {
                            case 3:
                                GroupItem depart = departmentPage.getGroupList().getItem(index);
                                // A missing group skips only this entry, so later entries in the
                                // same message are still applied.
                                if (depart == null) {
                                    continue;
                                }

                                depart.setTitle(message.getTitle(i));
                                depart.setThumbPath(message.getThumbnail(i));
                                depart.setSortOrder(message.getPriority(i));
                                depart.setSpanIndex(message.getSpanIndex(i));
                                depart.setSelected(message.isVisible(i));
                                depart.setCheckable(message.isMuted(i));
                                depart.setEnabled(message.isActive(i));

                                depart.setParentId(message.getDuration(i));
                                depart.setExpanded(true);// 默认是扩展
                                depart.setPaused(true);

                                departmentPage.refresh();
                                break;
                            case 4:
                                departmentPage.getGroupList().removeItem(index);

                                departmentPage.refresh();
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 发送添加员工的请求, 先进行内容过滤检查
     */
    private void sendAddRequest() {
        // The progress dialog and filter request go out only when isFeatureEnabled is false for
        // this enterprise; otherwise the call does nothing.
        boolean isProxy = activity.isFeatureEnabled(addStaffByInputActivity.getEnterpriseId());
        if (!isProxy) {
            showProgressDialog();
            // Filter type 2 marks this as the batch check, and the sub-command 19 handler then
            // sends the real add request.
            StaffListMessage reqMsg = StaffListMessage.createWithFilterWords(2, staffManager.getNames());
            addStaffByInputActivity.sendMessage(reqMsg);
        }
    }

    /**
     * 显示进度圈对话框
     */
    public void showProgressDialog() {
        // Any dialog already showing is dismissed first, so progressDialog tracks only the newest
        // one.
        dismissProgressDialog();
        progressDialog = new LoadingDialog(addStaffByInputActivity);
        progressDialog.show(addStaffByInputActivity.getString(R.string.adding_staff));
    }

    /**
     * 隐藏进度对话框
     */
    private void dismissProgressDialog() {
        // The field is not reset after dismiss, so later calls dismiss the same dialog object
        // again.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * 显示网络断开弹窗
     */
    private void showNetDownDialog() {
        dismissProgressDialog();
        new CommonDialogBuilder(addStaffByInputActivity)
                .setGravity(1)
                .setTitleRes(R.string.add_staff_net_down)
                .setConfirmButton(R.string.retry, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        // Retry repeats the request for the page in view: the editor's own send in
                        // detail mode, and the batch filter check otherwise.
                        if (currentMode == MODE_DETAIL) {
                            addStaffPage.sendAddStaff();
                        } else {
                            sendAddRequest();
                        }
                        return true;
                    }
                })
                .setCancelButton(R.string.cancel, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();
    }

    /**
     * When clearConflict is true, confirming also closes the page. Both calls in this class pass
     * false.
     */
    private void showMessageDialog(String message, final boolean clearConflict) {
        dismissProgressDialog();
        new CommonDialogBuilder(addStaffByInputActivity)
                .setGravity(1)
                .setTitle(message)
                .setConfirmButton(R.string.confirm, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog dialog) {
                        if (clearConflict) {
                            addStaffByInputActivity.backAndRelease();
                        }
                        return true;
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                addStaffByInputActivity.backAndRelease();
                break;
            case R.id.item_first:
                if (this.currentMode == MODE_SELECT_DEPARTMENT) {// 点击"已完成"的时候, 判断是从哪个界面来的.
                    // Coming from the input page, the pick goes to the list item at selectedIndex.
                    // Coming from detail, it goes to the editor's snapshot, or to its item when
                    // there is no snapshot. On these paths a null pick keeps the old department,
                    // while a new item takes the pick even when it is null.
                    if (this.selectedIndex != InputStaffItem.NO_POSITION) {// 不是新建的
                        if (previousMode == MODE_INPUT) {
                            DataItemHolder itemData = staffManager.getItem(this.selectedIndex);
                            if (itemData != null) {
                                if (departmentPage.getSelectedData() != null) {
                                    itemData.setViewData(departmentPage.getSelectedData());
                                }
                            }
                        } else if (previousMode == MODE_DETAIL) {
                            if (departmentPage.getSelectedData() != null) {
                                if (addStaffPage.getSnapshot() != null) {
                                    addStaffPage.getSnapshot().setViewData(departmentPage.getSelectedData());
                                } else {
                                    addStaffPage.getItemData().setViewData(departmentPage.getSelectedData());
                                }

                            }

                        }

                    } else {//如果是新建的
                        this.addStaffPage.getItemData().setViewData(departmentPage.getSelectedData());
                    }

                    this.createPage(this.previousMode);// 返回到进入选择部门之前的界面
                } else if (this.currentMode == MODE_INPUT) {
                    if (0 == staffManager.getItems().size()) {
                        break;// 如果啥都没输入, 直接退出.
                    }

                    // validateInput code 0 sends the request, codes 1 and 2 show a toast, and any
                    // other code does nothing.
                    int ret = staffManager.validateInput(addStaffByInputActivity);
                    switch (ret) {
                        case 0:// 无问题
                            this.sendAddRequest();
                            break;
                        case 1:// 手机号码格式错误
                            this.addStaffByInputActivity.showToastRes(R.string.the_format_of_cellphone_is_error);
                            break;
                        case 2:// 没选部门
                            this.addStaffByInputActivity.showToastRes(R.string.select_member_department);
                            break;
                        default:
                            break;
                    }

                }
                break;
        }

        // Returns true for every item, including unmatched ids, so each menu event is treated as
        // consumed.
        return true;
    }


    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // The null checks let this run even when attachActivity never created the manager or the
        // pages.
        if (staffManager != null) {
            staffManager.setCallback(null);
            staffManager.setAdapter((InputStaffAdapter) null);
        }
        if (departmentPage != null) {
            departmentPage.release();
        }


    }
}
