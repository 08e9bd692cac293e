/*
 * Lets the user ask to join a group with a verification message of at most 90 characters.
 * setGroupInfo stores the target group, and onShow fills the header and a default message. The
 * send menu item posts a ContactSortPM join request unless the network state is 0. A listener-11
 * reply with subcommand 11 either switches to the completion layout and menu or toasts the
 * returned error text.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AddNorGroupActivity;
import com.norraVik.activity.AddNorGroupVerifyActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.HeadMenuHelper;

@SuppressLint("ValidFragment")
public class AddNorGroupVerifyView  extends BaseView{

    /**
     * The activity with its concrete type, set in attachActivity; the cast throws
     * ClassCastException for other activity types.
     */
    private AddNorGroupVerifyActivity ownerActivity = null;

    private EditText verifyInfoEdit = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView groupHostView = null;
    private TextView countView = null;//限制90字，计数

    /**
     * -1 is the unset default; submitVerify refuses to send when the id is -1 or -2.
     */
    private int groupId = -1;   // 圈子id
    private String groupName = "";  // 圈子名
    private String hostName = "";   // 户名

    private RelativeLayout mainLayout = null;
    private RelativeLayout completeLayout = null;


    public AddNorGroupVerifyView()
    {
        super();
        setLayoutResId(R.layout.add_norgroup_vertify_view);
    }

    public static AddNorGroupVerifyView newInstance(BaseActivity belongActivity)
    {
        AddNorGroupVerifyView instance = new AddNorGroupVerifyView();
        instance.attachActivity(belongActivity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if ( this.ownerActivity != activity )
        {
            super.attachActivity(activity);
            this.ownerActivity = (AddNorGroupVerifyActivity)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The result of super.onCreateView is stored back into rootView before the lookups below
        // use it.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        this.verifyInfoEdit = (EditText)this.rootView.findViewById(R.id.et_vertify_info);
        this.groupNameView = (TextView)this.rootView.findViewById(R.id.tv_group_name);
        this.groupIdView = (TextView)this.rootView.findViewById(R.id.tv_group_id);
        this.groupHostView = (TextView)this.rootView.findViewById(R.id.tv_cogroup_host);
        this.countView = (TextView)this.rootView.findViewById(R.id.tv_count);
        this.completeLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_add_cogorup_complete);
        this.mainLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_mainview);
        this.bindTextWatcher();
        return this.rootView;
    }

    private void bindTextWatcher()
    {
        this.verifyInfoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Over 90 characters, the character before the cursor is removed; for example,
                // typing a 91st character at the end deletes range 90 to 91. The text is then
                // written back with setText, which fires this watcher again with the shorter text.
                if (s.toString().length() > 90)
                {
                    AddNorGroupVerifyView.this.ownerActivity.showToast(AddNorGroupVerifyView.this.ownerActivity.getStringRes(R.string.max_input_90));
                    s.delete(AddNorGroupVerifyView.this.verifyInfoEdit.getSelectionStart() - 1, AddNorGroupVerifyView.this.verifyInfoEdit.getSelectionEnd());
                    AddNorGroupVerifyView.this.verifyInfoEdit.setText(s);
                    AddNorGroupVerifyView.this.verifyInfoEdit.setSelection(AddNorGroupVerifyView.this.verifyInfoEdit.getSelectionEnd());
                }
                // The counter shows the current length against the limit, for example "42/90".
                AddNorGroupVerifyView.this.countView.setText( s.toString().length() + "/90");
            }

        });

    }

    private void submitVerify()
    {
        // No request is sent without a real group id, and nothing tells the user.
        if (this.groupId == -1 || this.groupId == -2)
        {
            return;
        }

        String message = this.verifyInfoEdit.getText().toString();	// 验证信息

        // In the join request, the option carries the group id and the label carries the
        // verification text, which may be empty.
        ContactSortPM request = ContactSortPM.createType1(11);	// 加入圈子
        request.setOption(this.groupId);
        request.setLabel(message);
        this.ownerActivity.sendMessage(request);
    }

    /**
     * Must be called before onShow, which reads these fields; otherwise the screen shows "(-1)"
     * and empty names.
     */
    public void setGroupInfo(int groupId, String groupName, String hostName)
    {
        this.groupId = groupId;
        this.groupName = groupName;
        this.hostName = hostName;
    }


    private void populateViews()
    {
        // The group id is shown in parentheses, so 123 appears as "(123)".
        this.groupIdView.setText("(" + this.groupId + ")");
        this.groupNameView.setText(this.groupName);
        this.groupHostView.setText(this.ownerActivity.getStringRes(R.string.group_host) + "："+ this.hostName);

        android.widget.ImageView groupHeadView = (android.widget.ImageView) this.rootView.findViewById(R.id.iv_group_head);
        // The head image is set only when the layout contains it, and it is always the default
        // group drawable drawn rounded.
        if (groupHeadView != null) {
            this.ownerActivity.getMainApp().getImageEngine().setRoundedDrawable(this.ownerActivity, this.ownerActivity.getResources().getDrawable(R.drawable.head_norgroup), groupHeadView, -1);
        }

        // Focus is turned off while the default text is set and the cursor moved to its end, then
        // turned back on in a Runnable posted to the field.
        this.verifyInfoEdit.setFocusable(false);
        this.verifyInfoEdit.setFocusableInTouchMode(false);
        UserViewData rootData = this.ownerActivity.getMainApp().getEnterpriseData();
        // The default message is the hint string plus the enterprise display name; without
        // enterprise data, the field keeps its current text.
        if (rootData != null)
        {
            this.verifyInfoEdit.setText(this.ownerActivity.getStringRes(R.string.apply_detail_hint)
                    + rootData.getDisplayName());
        }
        this.verifyInfoEdit.setSelection(verifyInfoEdit.getText().length());
        this.verifyInfoEdit.post(new Runnable() {
            @Override
            public void run() {
                verifyInfoEdit.setFocusable(true);
                verifyInfoEdit.setFocusableInTouchMode(true);
            }
        });

    }

    @Override
    public void onShow()
    {
        // The views are filled before the base onShow runs, from whatever setGroupInfo last
        // stored.
        this.populateViews();
        super.onShow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, handled or not, returns true.
        switch(item.getItemId())
        {
            case android.R.id.home:
                this.ownerActivity.backAndRelease();
                break;

            case R.id.item_first:
                // The first item also finishes the AddNorGroupActivity screen by class name before
                // going back, closing both screens.
                this.ownerActivity.getMainApp().getActivityTracker().finishByName(AddNorGroupActivity.class.getName());
                this.ownerActivity.backAndRelease();
                break;

            case R.id.item_second:
                // The keyboard closes first; with network state 0 the request is not sent and a
                // wait toast is shown instead.
                this.ownerActivity.closeSoftInput(this.rootView);
                if (this.ownerActivity.getMainApp().getNetworkState().getState() == 0) {
                    this.ownerActivity.showToast(this.ownerActivity.getStringRes(R.string.net_is_low_please_wait_and_try));
                    break;
                }
                this.submitVerify();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerListener(11, new ListenerDispatcher.ListenerCallback() {

            @Override
            public void onMessage(Message msg)
            {
                ContactSortPM contactSortPM  = ContactSortPM.fromBundle(msg.getData());
                switch(contactSortPM.getSubCMD())
                {
                    case 11:
                        // The result code comes from the message's position field and the error
                        // text from its key; codes 0 and 2 both count as success.
                        int resultCode = contactSortPM.getPosition();
                        contactSortPM.getOption();
                        String errorHit = contactSortPM.getKey();
                        if (resultCode == 0 || resultCode == 2) {
                            AddNorGroupVerifyView.this.mainLayout.setVisibility(View.GONE);
                            AddNorGroupVerifyView.this.completeLayout.setVisibility(View.VISIBLE);
                            HeadMenuHelper menuHelper = AddNorGroupVerifyView.this.ownerActivity.getHeadMenu();
                            if (menuHelper != null)
                            {
                                // On success, the head menu hides item 1 and shows item 0, but
                                // only when the activity has a head menu.
                                menuHelper.setItemVisible(1, false);
                                menuHelper.setItemVisible(0, true);
                            }
                        } else {
                            // A failure shows a toast only when this activity is current and the
                            // text is non-empty; otherwise it passes silently and the form stays
                            // as it is.
                            if (AddNorGroupVerifyView.this.ownerActivity.isCurrentActivity()
                                    && !TextUtils.isEmpty(errorHit)) {
                                AddNorGroupVerifyView.this.ownerActivity.showToast(errorHit);
                            }
                        }
                        break;
                }
            }

        });
    }

}
