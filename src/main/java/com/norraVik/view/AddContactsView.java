/*
 * Shows the add-contacts menu: rows for finding a person and for joining or creating an
 * enterprise, plus five staff rows that appear only when the account has non-personal enterprise
 * data. One click handler serves all eight rows and routes by view id. Staff actions that need an
 * enterprise go through showEnterpriseDialog, which picks an enterprise from the data read in
 * onShow, either directly or through a chooser. It hands that enterprise's id to a per-row
 * listener, which checks the frozen flag before opening the next screen.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

public class AddContactsView extends BaseView implements View.OnClickListener
{
    private static final String TAG = AddContactsView.class.getSimpleName();

    private TextView titleView = null;
    private CommonViewRL addByInputView = null;
    private CommonViewRL inviteView = null;
    private CommonViewRL addFromContactsView = null;
    private CommonViewRL applyView = null;
    private CommonViewRL verifyView = null;		// 待验证员工

    /**
     * Refreshed on every onShow and used by showEnterpriseDialog and the invite check; it is null
     * until the first onShow.
     */
    private UserViewData enterpriseData = null;


    public static AddContactsView newInstance(BaseActivity belongActivity)
    {
        AddContactsView instance = new AddContactsView();
        instance.attachActivity(belongActivity);
        return instance;
    }


    public AddContactsView()
    {
        super();
        setLayoutResId(R.layout.act_add_contacts);
    }


    @Override
    public void onShow()
    {
        super.onShow();
        // enterpriseData is filled only here, each time the page shows.
        this.enterpriseData = this.activity.getMainApp().getEnterpriseData();

        // A missing enterprise and a personal account are treated alike.
        if(this.enterpriseData == null || this.enterpriseData.isPersonalAccount())
        {
            // Staff rows are hidden without an enterprise and shown again once one exists.
            setEnterpriseViewsVisible(false);
        }
        else
        {
            setEnterpriseViewsVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        this.titleView = (TextView)this.rootView.findViewById(R.id.tv_add_staff_title);

        this.addByInputView = (CommonViewRL)this.rootView.findViewById(R.id.cvAddStaffByInput);
        this.inviteView = (CommonViewRL)this.rootView.findViewById(R.id.cvAddStaffInvite);
        this.addFromContactsView = (CommonViewRL)this.rootView.findViewById(R.id.cvAddStaffFromContacts);
        this.applyView = (CommonViewRL)this.rootView.findViewById(R.id.cvStaffApply);
        this.verifyView = (CommonViewRL)this.rootView.findViewById(R.id.cvStaffVerify);

        // These three rows are always visible, so they are wired by id without fields; the five
        // staff rows are kept as fields because setEnterpriseViewsVisible toggles them.
        this.rootView.findViewById(R.id.cvAddContactsBySearch).setOnClickListener(this);
        this.rootView.findViewById(R.id.cvJoinBySearch).setOnClickListener(this);
        this.rootView.findViewById(R.id.cvCreateNewEnterprise).setOnClickListener(this);

        this.addByInputView.setOnClickListener(this);
        this.inviteView.setOnClickListener(this);
        this.addFromContactsView.setOnClickListener(this);
        this.applyView.setOnClickListener(this);
        this.verifyView.setOnClickListener(this);

        return this.rootView;
    }

    // 设置与企业员工相关view的显隐性
    private void setEnterpriseViewsVisible(boolean isVisible)
    {
        // The title and five staff rows switch together, using GONE rather than INVISIBLE, so
        // hidden rows take no space.
        this.titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.addByInputView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.inviteView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.addFromContactsView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.applyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        this.verifyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener receives an enterprise id, not a list position. With null data or a dayCount of
     * 0, this logs and returns without calling the listener.
     */
    private void showEnterpriseDialog(String tips, CommonDialog.OnIndexChangedListener listener)
    {
        if(this.enterpriseData == null || this.enterpriseData.getDayCount() == 0)
        {
            Logger2.debug(TAG, "AddContactsView(showEnterpriseDialog): Data error " + (this.enterpriseData == null));
            return;
        }

        // With a single enterprise no dialog is shown; if that enterprise is not selectable, the
        // click does nothing.
        if(this.enterpriseData.getDayCount() == 1)
        {
            int enterpriseId = this.enterpriseData.getDayKeys().get(0);
            if(this.enterpriseData.isSelectable(enterpriseId))
            {
                listener.onIndexChanged(enterpriseId);
            }
            return;
        }

        // 获取企业名列表和企业冻结状态
        HashList<Integer, String> contents = new HashList<Integer, String>();
        HashList<Integer, Integer> freezeFlags = new HashList<Integer, Integer>();
        int enterpriseCount = this.enterpriseData.getDayKeys().size();
        // Names are collected only for selectable ids, but a freeze flag (1 frozen, 0 not) is
        // recorded for every id. For example, keys [5, 7, 9] with 7 unselectable give names for 5
        // and 9 and flags for all three.
        for(int i = 0; i < enterpriseCount; i++)
        {
            int enterpriseId = this.enterpriseData.getDayKeys().get(i);
            if(this.enterpriseData.isSelectable(enterpriseId))
            {
                contents.put(enterpriseId, this.enterpriseData.getDayText(enterpriseId));
            }
            freezeFlags.put(enterpriseId, this.enterpriseData.isEnterpriseFrozen(enterpriseId) ? 1 : 0);
        }

        // If filtering leaves exactly one selectable enterprise, the dialog is skipped; for
        // example, keys [5, 7] with only 5 selectable call the listener with 5 directly.
        if(contents.size() == 1)
        {
            listener.onIndexChanged(contents.keyAt(0));
            return;
        }

        // The chooser lists the names with their freeze flags and reports the chosen enterprise id
        // to the listener; a list with no selectable entries also reaches this dialog.
        new CommonDialog.CommonDialogBuilder(this.activity)
                .setGravity(2)
                .setMessage(tips)
                .setTitleGravity(R.color.click_blue)
                .setItemsWithValues(contents, freezeFlags)
                .setChoiceIndex(1)
                .setOnIndexChangedListener(listener)
                .setOnIndexSelectedListener(new CommonDialog.OnIndexSelectedListener()
                {
                    @Override
                    public void onIndexSelected(int index)
                    {
                        AddContactsView.this.activity.isFeatureEnabled(index);
                    }
                })
                .show();
    }

    /**
     * Sends a group-info request with subcommand 20 for the enterprise id at slot 0; it runs
     * before the input and import screens open, but not for invite or activation.
     */
    private void createPage(int enterpriseId)
    {
        GroupInfoRequest request = GroupInfoRequest.ofSubCmd(20);
        request.setEnterpriseIdOf(0, enterpriseId);
        this.activity.sendMessage(request);
    }

    @Override
    public void onClick(View v)
    {
        // Every case records a statistics event before navigating, except the invite row, which
        // records none.
        switch(v.getId())
        {
            case R.id.cvAddContactsBySearch: // 添加号码
                StatisticsHelper.recordEvent(10143, 0);
                ActivitySwitcher.openFindFriend(this.activity, "");
                break;

            case R.id.cvAddStaffByInput: // 手动输入手机号码添加
                StatisticsHelper.recordEvent(10142, 0);
                showEnterpriseDialog(this.activity.getStringRes(R.string.select_add_enterprise), new CommonDialog.OnIndexChangedListener()
                {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        // As in the other staff listeners, a true result from isFeatureEnabled for
                        // the chosen id is treated as frozen: it is logged and the action stops.
                        if(AddContactsView.this.activity.isFeatureEnabled(index))
                        {
                            Logger2.error(TAG, "AddContactsView(onListSelection): 冻结手动输入手机号码添加");
                            return;
                        }
                        createPage(index);
                        ActivitySwitcher.openAddStaffByInput(AddContactsView.this.activity, -1, index, null, 1);
                    }
                });
                break;

            case R.id.cvAddStaffInvite: // 邀请员工加入企业
                showEnterpriseDialog(this.activity.getStringRes(R.string.select_invite_enterprise), new CommonDialog.OnIndexChangedListener() {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        if(AddContactsView.this.activity.isFeatureEnabled(index))
                        {
                            Logger2.error(TAG, "AddContactsView(onListSelection): 冻结邀请员工加入企业");
                            return;
                        }

                        // Invite needs a second check: the enterprise data must still exist and
                        // report the id as enabled, otherwise a toast reports the missing
                        // privilege.
                        if(AddContactsView.this.enterpriseData == null || !AddContactsView.this.enterpriseData.isEnabled(index))
                        {
                            AddContactsView.this.activity.showToast(AddContactsView.this.activity.getString(R.string.invite_privilege_forbid));
                            return;
                        }
                        ActivitySwitcher.openInvitedStaff(AddContactsView.this.activity, index);
                    }
                });
                break;

            case R.id.cvAddStaffFromContacts: // 从手机通讯录中添加
                StatisticsHelper.recordEvent(10136, 0);
                showEnterpriseDialog(this.activity.getStringRes(R.string.select_add_enterprise), new CommonDialog.OnIndexChangedListener()
                {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        if(AddContactsView.this.activity.isFeatureEnabled(index))
                        {
                            Logger2.error(TAG, "AddContactsView(onListSelection): 冻结从手机通讯录中添加");
                            return;
                        }
                        createPage(index);
                        ActivitySwitcher.openAddStaffByImport(AddContactsView.this.activity, index);
                    }
                });
                break;

            case R.id.cvStaffApply: // 员工验证
                StatisticsHelper.recordEvent(10135, 0);
                // The verify-member manager is cleared before either verification screen opens;
                // for the pending row this happens even when the enterprise choice then does
                // nothing.
                this.activity.getMainApp().getVerifyMemberManager().clear();
                ActivitySwitcher.openVerifyMember(this.activity);
                break;

            case R.id.cvStaffVerify: // 待验证员工
                StatisticsHelper.recordEvent(10134, 0);
                this.activity.getMainApp().getVerifyMemberManager().clear();
                showEnterpriseDialog(this.activity.getStringRes(R.string.select_inactive_enterprise), new CommonDialog.OnIndexChangedListener()
                {
                    @Override
                    public void onIndexChanged(int index)
                    {
                        if(AddContactsView.this.activity.isFeatureEnabled(index))
                        {
                            Logger2.error(TAG, "AddContactsView(onListSelection): 冻结待激活员工");
                            return;
                        }
                        ActivitySwitcher.openActivateStaff(AddContactsView.this.activity, index);
                    }
                });
                break;

            case R.id.cvJoinBySearch: // 搜索加入企业
                StatisticsHelper.recordEvent(10133, 0);
                ActivitySwitcher.openSearchEnterprise(this.activity, 3);
                break;

            case R.id.cvCreateNewEnterprise: // 创建企业
                StatisticsHelper.recordEvent(10132, 0);
                ActivitySwitcher.openCreateCompany(this.activity);
                break;

            default:
                break;
        }
    }

}
