/*
 * Screen for creating a normal group. The user types a name (capped at 15 characters), picks an
 * entry-check rule, an owner and a visibility setting from menus and dialogs, and can turn on
 * adding members, which opens a department picker. The chosen members live in selectedMembers,
 * which the adapter renders. onShow refills that list from the app-wide department selection
 * holder after the picker returns. The header's first menu item sends the create request through
 * the normal group manager and shows a waiting dialog. The reply arrives as message 23, which
 * closes the dialog and then either opens the new group's info page or shows a failure toast.
 */
package com.norraVik.view.group;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CreateNormalGroupActivity;
import com.norraVik.adapter.group.SelectGroupAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.serialization.selectMember.CreateNormalGroupItem;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ListViewForSv;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.menu.optionmenu.ApplyTypeOptionMenu;
import com.norraVik.widget.menu.optionmenu.GroupBelongOptionMenu;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;

@ViewLayoutId(R.layout.create_normal_group_layout)
public class CreateNormalGroupView extends BaseView implements View.OnClickListener {

    /**
     * Typed view of the host activity, set in attachActivity by a cast, so attaching any other
     * activity type throws ClassCastException.
     */
    private CreateNormalGroupActivity createActivity = null;

    /**
     * Created on the first showCreateWaiting(true) and reused for later requests.
     */
    private LoadingDialog waitingDialog = null;

    private int createType = 0;
    /**
     * Owner of the new group. 2 is the no-company case, and other values come from
     * GroupBelongOptionMenu as eid. It is sent with the create request and handed to the member
     * picker.
     */
    private int groupType = 2;
    /**
     * Entry check code passed to the request. 0, 1 and 2 map to the labels in updateIdentifyType,
     * and it starts at 1.
     */
    private int enterCheckType = 1;
    /**
     * Visibility code sent with the request: 3 means open to outsiders, 1 open inside the company,
     * 2 not open. Only setOpenProperty changes it, from a dialog index.
     */
    private int openPropertyType = 2;

    private EditText groupNameEdit = null;
    private ImageButton deleteButton = null;
    private RelativeLayout enterGroupCheckLayout = null;
    private RelativeLayout groupBelongLayout = null;
    private RelativeLayout openPropertyLayout = null;

    private TextView openPropertyText = null;
    private TextView identifyTypeText = null;
    private TextView groupBelongText = null;
    private RelativeLayout autoAddLayout = null;

    private RelativeLayout selectedItemLayout = null;

    private ItemSelectedImageCheckBox autoAddCheckBox = null;

    private SelectGroupAdapter selectedAdapter = null;

    private TextView bottomHintText = null;

    /**
     * Members to add at creation. selectedAdapter renders this same list, so it is cleared and
     * refilled in place rather than replaced. clearSelectedMembers sets it to null, which the null
     * checks elsewhere account for.
     */
    private LinkedList<GroupItem> selectedMembers = new LinkedList<GroupItem>();

    /**
     * Builds the view and attaches it to the host before any layout is inflated.
     */
    public static CreateNormalGroupView create(BaseActivity activity) {
        CreateNormalGroupView view = new CreateNormalGroupView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // The adapter is built over selectedMembers here so that onCreateView can hand it to the
        // list and onShow can refresh it.
        this.createActivity = (CreateNormalGroupActivity) activity;
        this.selectedAdapter = new SelectGroupAdapter(this.createActivity, this.selectedMembers);
        super.attachActivity(activity);
    }

    public void createPage(int type) {
        this.createType = type;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        bottomHintText = (TextView) this.rootView.findViewById(R.id.bottom_hint);

        deleteButton = (ImageButton) rootView.findViewById(R.id.ib_delete);
        openPropertyText = (TextView) rootView.findViewById(R.id.openPropertyTv);
        identifyTypeText = (TextView) rootView.findViewById(R.id.tv_identify_type);
        groupBelongText = (TextView) rootView.findViewById(R.id.tv_group_belong);
        autoAddLayout = (RelativeLayout) rootView.findViewById(R.id.rl_auto_add_memeber);
        groupNameEdit = (EditText) rootView.findViewById(R.id.et_create_group_name);
        groupBelongLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_belong);
        autoAddCheckBox = (ItemSelectedImageCheckBox) rootView.findViewById(R.id.tb_auto_add_memeber);
        enterGroupCheckLayout = (RelativeLayout) rootView.findViewById(R.id.rl_enter_group_check);
        openPropertyLayout = (RelativeLayout) rootView.findViewById(R.id.groupOpenPropertyRl);
        selectedItemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_create_group_selected_item);

        final TextView nameHintText = (TextView) rootView.findViewById(R.id.tv_create_group_name_hint);

        ListViewForSv selectedListView = (ListViewForSv) rootView.findViewById(R.id.lv_create_group_selected_item);

        selectedListView.setAdapter(this.selectedAdapter);

        // The hint takes the limit as a format argument; 15 matches the limit checked in the name
        // watcher.
        nameHintText.setText(String.format(createActivity.getStringRes(R.string.group_name_max_limit_hint),
                Integer.valueOf(15)));

        // Listeners are wired only after every lookup above, since initListeners dereferences
        // those fields.
        initListeners();
        return rootView;
    }

    @Override
    public void onViewStop() {
        this.createActivity.getHeadMenu().setItemEnabled(0, true);
    }

    private void initListeners() {
        this.deleteButton.setOnClickListener(this);
        this.selectedItemLayout.setOnClickListener(this);
        this.autoAddCheckBox.setOnClickListener(this);
        this.enterGroupCheckLayout.setOnClickListener(this);
        this.groupBelongLayout.setOnClickListener(this);
        this.openPropertyLayout.setOnClickListener(this);

        // Keeps the clear button in step with the text and enforces the 15 character name limit.
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a reference to the text object passed here; afterTextChanged measures it
                // to decide whether to trim.
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text.
                deleteButton.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);

                // The caret position after the edit marks where the last typed character ends.
                int selectionStart = groupNameEdit.getSelectionStart();
                int selectionEnd = groupNameEdit.getSelectionEnd();

                // 群名最多15个字符，超出时删掉刚输入的字符
                if (previousText.length() > 15) {
                    createActivity.showFormattedToast(R.string.group_name_max_limit_hint, Integer.valueOf(15));
                    // Deletes from one before the selection start up to the selection end. For a
                    // 16th character typed at the end, the caret is at 16, so delete(15, 16)
                    // leaves 15 characters.
                    s.delete(selectionStart - 1, selectionEnd);
                    // Writes the trimmed text back while keeping the caret and selection state.
                    groupNameEdit.setTextKeepState(s);
                }
            }
        });
    }

    /**
     * Maps an entry check code to its label; a code outside 0 to 2 leaves the label empty.
     */
    private void updateIdentifyType(int type) {
        String text = "";
        switch (type) {
            case 0:
                text = this.createActivity.getStringRes(R.string.allow_anyone);
                break;

            case 1:
                text = this.createActivity.getStringRes(R.string.need_id_verify_to_enter);
                break;

            case 2:
                text = this.createActivity.getStringRes(R.string.not_allow_anyone);
                break;
        }

        this.identifyTypeText.setText(text);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Reads the members the department picker stored in the app-wide holder. A null result
        // keeps the current list, so returning without a selection does not wipe it.
        LinkedList<GroupItem> selected = this.createActivity.getMainApp().getDepartmentSelectionHolder().getSelectedItems();

        if (selected != null) {
            // Cleared and refilled in place so the adapter, which holds this same list, sees the
            // change.
            this.selectedMembers.clear();
            this.selectedMembers.addAll(selected);
        }

        if (this.selectedAdapter != null) {
            this.selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a successful create. It empties and drops the local list and clears the app-wide
     * selection so the next create starts empty. Afterwards selectedMembers is null, which the
     * null checks in onOptionsItemSelected and onClick account for.
     */
    public void clearSelectedMembers() {
        if (selectedMembers != null) {
            selectedMembers.clear();
            selectedMembers = null;
            this.activity.getMainApp().getDepartmentSelectionHolder().setSelectedItems((LinkedList<GroupItem>) null);
        }
    }

    /**
     * Shows or hides the progress dialog for a pending create. On show, a dialog already on screen
     * is dismissed first so it restarts with a fresh 8_000 timeout value. Cancelling leaves the
     * screen via backAndRelease, and a timeout shows a no-reply toast; both callbacks return true.
     */
    private void showCreateWaiting(boolean show) {
        if (show) {
            if (waitingDialog == null) {
                waitingDialog = new LoadingDialog(createActivity);
            }
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            String msg = createActivity.getStringRes(R.string.create_group_waiting);
            waitingDialog.show(msg, 8_000, new LoadingDialog.DismissCondition() {
                @Override
                public boolean onCancel() {
                    createActivity.backAndRelease();
                    return true;
                }
            }, new LoadingDialog.LoadingDialogCallback() {
                @Override
                public boolean onTimeout() {
                    createActivity.showToast(createActivity.getStringRes(R.string.server_no_reply));
                    return true;
                }
            });
        } else {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Listens for message 23 on the activity. Sub-command 1 carries the result of a create
        // request, and other sub-commands are ignored.
        this.createActivity.addMessageHandler(23, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                Bundle rData = msg.getData();
                GroupApplyPM groupApplyPm = GroupApplyPM.fromBundle(rData);

                switch (groupApplyPm.getSubCMD()) {
                    case 1:
                        // Any reply to the request closes the waiting dialog, whatever the
                        // outcome.
                        showCreateWaiting(false);
                        int mGid = groupApplyPm.getId();
                        //apply_opt:0代表创建群成功   1创建群失败   2代表无创建群权限
                        byte apply_opt = groupApplyPm.getApplyOpt();

                        // This local shadows the createType field. It holds the reply's own create
                        // type, and only type 0 leads to opening the new group here.
                        int createType = groupApplyPm.getCreateNormalGroupType();
                        if (apply_opt == 0) {
                            // A successful reply of another type returns without a toast, without
                            // navigation and without clearing the selection.
                            if (createType != 0) {
                                return;
                            }

                            // Builds the key for the new group from kind 1 and the returned id;
                            // the info screen is opened with this key.
                            String createGroupKey = BaseChatObject.makeHashKey(1, mGid);

                            createActivity.showToast(createActivity.getStringRes(R.string.add_group_mebmer_success));
                            ActivitySwitcher.openNorGroupInfo(createActivity, createGroupKey);
                            // Clears the selection after navigating so the chosen members do not
                            // carry into the next create.
                            clearSelectedMembers();
                        } else {
                            String hint = "";

                            // Picks the toast. Code 2 gets a permission message. Type 0 gets the
                            // server's fail reason, or a generic failure text when that is empty.
                            // Type 1 gets an add-member failure text. Any other type gets no toast
                            // because the hint stays empty.
                            if (apply_opt == 2) {
                                hint = createActivity.getStringRes(R.string.has_not_limit_to_create_norgroup);
                            } else if (createType == 0) {
                                hint = groupApplyPm.getFailReason();
                                if (TextUtils.isEmpty(hint)) {
                                    hint = createActivity.getStringRes(R.string.create_fail);
                                }
                            } else if (createType == 1) {
                                hint = createActivity.getStringRes(R.string.add_group_mebmer_fail);
                            }

                            if (!TextUtils.isEmpty(hint)) {
                                createActivity.showToast(hint);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                createActivity.backAndRelease();
                break;
            case R.id.item_first:
                // Network state 0 gets a toast, and nothing is sent.
                if (createActivity.getMainApp().getNetworkState().getState() == 0) {
                    createActivity.showToast(createActivity.getStringRes(R.string.net_error_please_check));
                    return true;
                }
                String groupName = groupNameEdit.getText().toString();

                // With selectedMembers null, nothing is sent and no toast shows. With an empty
                // name, only a prompt toast shows.
                if (selectedMembers != null) {
                    if (groupName.equals("") == false) {
                        // Sends the name, an empty second string, the entry check and visibility
                        // codes, the member list and the group type. The waiting dialog then stays
                        // up until the message 23 reply.
                        this.createActivity.getMainApp().getNormalGroupManager().requestGroupUpdate(createActivity, groupName, "",
                                enterCheckType, openPropertyType, selectedMembers, groupType);
                        showCreateWaiting(true);
                        break;
                    } else {
                        createActivity.showToast(createActivity.getStringRes(R.string.please_input_group_name));
                    }
                }
                break;
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_delete:
                groupNameEdit.setText("");
                break;
            case R.id.rl_enter_group_check:
                // The keyboard is closed before each option menu opens.
                createActivity.closeSoftInput(this.groupNameEdit);

                ApplyTypeOptionMenu.show(createActivity, enterCheckType, new ApplyTypeOptionMenu.OnApplyTypeSelectedListener() {
                    @Override
                    public void onTypeSelected(int type) {
                        // Stores the pick first, so the label and the next create request both use
                        // it.
                        enterCheckType = type;
                        updateIdentifyType(enterCheckType);
                    }
                });
                break;

            case R.id.rl_group_belong:
                // Owner selection works only with enterprise data on a non-personal account;
                // otherwise the tap does nothing.
                UserViewData userViewData = createActivity.getMainApp().getEnterpriseData();
                if (userViewData == null || userViewData.isPersonalAccount()) {
                    return;
                }
                createActivity.closeSoftInput(groupNameEdit);
                GroupBelongOptionMenu.show(createActivity, groupType, new GroupBelongOptionMenu.OnGroupSelectedListener() {
                    @Override
                    public void onGroupSelected(int eid, String name) {
                        Logger2.verbose("dbg CreateNormalGroupMainView(onSelected) : eid=" + eid + " name="
                                + name);

                        // When eid is not 2 and isFeatureEnabled reports true for it, the pick is
                        // logged and dropped, leaving owner, label and visibility unchanged.
                        if (eid != 2 && createActivity.isFeatureEnabled(eid)) {
                            Logger2.verbose("dbg CreateNormalGroupMainView(onSelected) : inivaid");
                            return;
                        }

                        // Owner 2 sets visibility to not open (index 2); any other owner sets open
                        // inside the company (index 1).
                        if (eid == 2) {
                            setOpenProperty(2);
                        } else {
                            setOpenProperty(1);
                        }

                        groupBelongText.setText(name);

                        // The auto add row is hidden for owner 2 and shown for the others.
                        autoAddLayout.setVisibility(eid == 2 ? View.GONE : View.VISIBLE);

                        // Switching to a different owner while auto add is on turns it off through
                        // performClick. That runs the auto add branch of onClick, which hides the
                        // member list, and the members chosen for the old owner are dropped.
                        if (groupType != eid) {
                            if (autoAddCheckBox.isChecked()) {
                                autoAddCheckBox.performClick();
                                if (selectedMembers != null) {
                                    selectedMembers.clear();
                                }
                            }
                        }
                        // Assigned last so the comparison above sees the previous owner.
                        groupType = eid;
                    }
                });
                break;
            case R.id.groupOpenPropertyRl:
                // Translates the stored visibility code into a dialog row. With owner 2 there are
                // two rows (code 3 to row 0, code 2 to row 1); otherwise there are three (3 to 0,
                // 1 to 1, 2 to 2). A code with no row leaves row 0 checked.
                int checkItem = 0;
                String[] dialogItems;
                if (groupType == 2) {
                    // 无公司
                    dialogItems = new String[]{createActivity.getStringRes(R.string.open_to_other_hint),
                            createActivity.getStringRes(R.string.not_open_and_nobody_can_search)};
                    switch (openPropertyType) {
                        case 3: {
                            checkItem = 0;
                        }
                        break;
                        case 2: {
                            checkItem = 1;
                        }
                        break;
                    }
                } else {
                    // 在公司内部，需要加上公司内部公开选项
                    dialogItems = new String[]{createActivity.getStringRes(R.string.open_to_other_hint),
                            createActivity.getStringRes(R.string.open_to_inner_allow_search),
                            createActivity.getStringRes(R.string.not_open_and_nobody_can_search)};
                    switch (openPropertyType) {
                        case 3: {
                            checkItem = 0;
                        }
                        break;
                        case 1: {
                            checkItem = 1;
                        }
                        break;
                        case 2: {
                            checkItem = 2;
                        }
                        break;
                    }
                }
                // Single-element array holding the preselected row for the dialog.
                int[] selected = new int[]{checkItem};

                CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(createActivity);
                builder.setGravity(2)
                        .setMessageRes(R.string.open_group_info)
                        .setSingleChoice(selected, dialogItems, 0)
                        .setOnMultiChoiceListener(new CommonDialog.OnMultiChoiceListener() {

                            @Override
                            public void onMultiChoice(int[] selected) {
                                // Rows match setOpenProperty's indexes except in the two-row list.
                                // Owner 2 with row 1 gives property 2 and code 2, while any other
                                // owner with row 1 gives property 1 and code 1.
                                int checkItem = selected[0];
                                // 无公司时第二项为不公开
                                int property = (groupType != 2 || checkItem != 1) ? checkItem : 2;
                                setOpenProperty(property);
                            }
                        }).show();
                break;
            case R.id.tb_auto_add_memeber:
                // This is the state before the tap, and the box is flipped at the end. So false
                // here means auto add is being turned on.
                boolean isChecked = this.autoAddCheckBox.isChecked();
                if (isChecked == false) {
                    // Turning on shows the member row and the bottom hint; turning off empties the
                    // members and hides both.
                    this.selectedItemLayout.setVisibility(View.VISIBLE);

                    createActivity.closeSoftInput(groupNameEdit);
                    this.bottomHintText.setVisibility(View.VISIBLE);

                } else {
                    if (this.selectedMembers != null) {
                        this.selectedMembers.clear();
                    }
                    this.selectedItemLayout.setVisibility(View.GONE);

                    this.bottomHintText.setVisibility(View.GONE);
                }

                // Flips the box by hand; this branch also runs from performClick in the owner
                // menu.
                autoAddCheckBox.setChecked((isChecked == true) ? false : true);
                break;
            case R.id.rl_create_group_selected_item:
                // Clears the app-wide selection first, so onShow on return sees only what the
                // picker stores. The current members and group type are handed to the picker.
                this.createActivity.getMainApp().getDepartmentSelectionHolder().setSelectedItems((LinkedList<GroupItem>) null);
                // Passes the current group type and member list to the picker.
                CreateNormalGroupItem item = new CreateNormalGroupItem(groupType, this.selectedMembers);
                ActivitySwitcher.openSelectDepartment(activity, item);
                break;
        }
    }

    /**
     * Maps a dialog index to a visibility code and label: 0 to 3 (open to outsiders), 1 to 1 (open
     * inside), 2 to 2 (not open). Other indexes change nothing.
     */
    private void setOpenProperty(int checkItem) {
        switch (checkItem) {
            case 0: {
                openPropertyType = 3;
                openPropertyText.setText(R.string.open_for_outside);
            }
            break;
            case 1: {
                openPropertyType = 1;
                openPropertyText.setText(R.string.open_for_inner);
            }
            break;
            case 2: {
                openPropertyType = 2;
                openPropertyText.setText(R.string.not_open);
            }
            break;
        }
    }
}
