/*
 * Runs the search-and-join screen for a group looked up by its numeric id. Typing enables the
 * search and clear buttons, a search sends a background request, and the reply that comes back
 * through registerMessageHandler fills in groupGid, resultType and resultStatus. Those three
 * fields decide which result layout shows and what the action button does: open the group chat,
 * open a verify screen, or send a join request whose own reply is handled in the same callback.
 * One LoadingDialog is reused for both the search wait and the join wait, and loadingType records
 * which of the two is showing.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.AddNorGroupActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.widget.LoadingDialog;

public class AddNorGroupView extends BaseView
{
    /**
     * Typed reference to the attached activity, used for strings, colors, toasts, the soft
     * keyboard and sending messages.
     */
    private AddNorGroupActivity addNorGroupActivity = null;

    private String searchKey = null;
    /**
     * -2 and -1 are never real ids; every check on this field treats both as "no group to act on".
     */
    private int groupGid = -2; // -2，开始状态；-1，未找到群组；
    private int resultType = -1; // -1，用户未搜索；0，已进群；1，未进群
    /**
     * Holds a button state mapped from the server reply: 5 sends a join request directly, 4 opens
     * the verify screen, 3 shows a disabled button, and -1 means none.
     */
    private int resultStatus = -1;
    /**
     * Compared by showLoading to decide whether the dialog already showing can stay up, and read
     * by the cancel callback.
     */
    private int loadingType = -1; // 0，搜索对话框；1，申请对话框

    private EditText searchEdit = null;
    private ImageView deleteButton = null;
    private TextView searchButton = null;
    private RelativeLayout contentLayout = null;
    private ImageView groupHeadView = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView hostView = null;
    private TextView addButton = null;
    private RelativeLayout noResultLayout = null;

    private LoadingDialog loadingDialog = null;

    /**
     * Kept from the last search reply so the verify screen can be opened with them later.
     */
    private String groupName = "";
    private String hostName = "";

    public AddNorGroupView()
    {
        setLayoutResId(R.layout.add_cogroup_layout);
    }

    public static AddNorGroupView create(BaseActivity activity)
    {
        AddNorGroupView view = new AddNorGroupView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity is a no-op; a different one must be an
        // AddNorGroupActivity or the cast throws ClassCastException.
        if (this.addNorGroupActivity != activity)
        {
            super.attachActivity(activity);
            this.addNorGroupActivity = (AddNorGroupActivity)activity;
        }
    }

    public void setSearchKey(String key)
    {
        this.searchKey = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.searchEdit = (EditText)this.rootView.findViewById(R.id.et_text);
        this.deleteButton = (ImageView)this.rootView.findViewById(R.id.iv_delete);
        this.searchButton = (TextView)this.rootView.findViewById(R.id.tv_search);
        this.contentLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_layout_content);
        this.groupHeadView = (ImageView)this.rootView.findViewById(R.id.iv_group_head);
        this.groupNameView = (TextView)this.rootView.findViewById(R.id.tv_group_name);
        this.groupIdView = (TextView)this.rootView.findViewById(R.id.tv_group_id);
        this.hostView = (TextView)this.rootView.findViewById(R.id.tv_cogroup_host);
        this.addButton = (TextView)this.rootView.findViewById(R.id.btn_add);
        this.noResultLayout = (RelativeLayout)this.rootView.findViewById(R.id.rl_layout_no_result);

        // Listeners are bound before autoSearch because its setText fires the TextWatcher, which
        // keeps the clear and search buttons in step with the prefilled text.
        this.bindListeners();

        // Sets the initial layout from groupGid; -2 at first creation hides both the result and
        // the no-result layouts.
        this.refreshViews();

        this.autoSearch();

        return this.rootView;
    }

    private void bindListeners()
    {
        this.searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including the programmatic clear from the delete button
                // and the prefill from autoSearch.
                AddNorGroupView.this.updateSearchState();
            }
        });


        this.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AddNorGroupView.this.searchEdit.setText("");
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no network a toast is shown and neither the dialog nor the request is
                // started.
                if (!AddNorGroupView.this.checkNetwork(true))
                {
                    return;
                }

                AddNorGroupView.this.addNorGroupActivity.closeSoftInput(AddNorGroupView.this.searchEdit);
                // Loading type 0 is the search dialog; its cancel callback can clear a no-result
                // state.
                AddNorGroupView.this.showLoading(true, 0);
                AddNorGroupView.this.notifyBackgroundSearch();
            }
        });

        this.addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Branches on resultType set by the last search reply; -1 (no search yet) does
                // nothing.
                switch (AddNorGroupView.this.resultType)
                {
                    case 0:
                        // 跳转会话界面
                        if (AddNorGroupView.this.groupGid == -2 || AddNorGroupView.this.groupGid == -1)
                        {
                        }
                        else
                        {
                            ActivitySwitcher.switchToChat(AddNorGroupView.this.addNorGroupActivity, BaseChatObject.makeHashKey(1, AddNorGroupView.this.groupGid), "");
                        }
                        break;
                    case 1:
                        // Status 4 hands off to the verify screen and sends nothing itself; status
                        // 5 sends the request here; status 3 and -1 do nothing on click.
                        if (AddNorGroupView.this.resultStatus == 4)
                        {
                            ActivitySwitcher.openAddNorGroupVerify(AddNorGroupView.this.addNorGroupActivity, AddNorGroupView.this.groupGid, AddNorGroupView.this.groupName, AddNorGroupView.this.hostName);
                        }
                        else if (AddNorGroupView.this.resultStatus == 5)
                        {
                            if (AddNorGroupView.this.groupGid == -2 || AddNorGroupView.this.groupGid == -1)
                            {
                                break;
                            }

                            if (!AddNorGroupView.this.checkNetwork(true))
                            {
                                break;
                            }

                            // requestJoin repeats the groupGid guard, so a join message is sent
                            // only for a found group.
                            AddNorGroupView.this.requestJoin();
                            AddNorGroupView.this.updateAddButton();
                            // Loading type 1 is the join dialog; it is dismissed by the subCMD 11
                            // reply handler once the reply matches groupGid.
                            AddNorGroupView.this.showLoading(true, 1);
                        }
                        break;

                    default:

                        break;
                }
            }
        });
    }

    private void autoSearch()
    {
        // Only an all-digits key triggers a search; "\\d+" also rejects an empty string and a
        // leading minus sign, so a key never equals "-1" or "-2".
        if (this.searchKey != null && this.searchKey.length() != 0 && this.searchKey.matches("\\d+"))
        {
            this.searchEdit.setText(this.searchKey);

            if (!this.checkNetwork(true))
            {
                return;
            }

            this.addNorGroupActivity.closeSoftInput(this.searchEdit);

            // 已经显示该群的结果时不再重复搜索
            if (!this.searchEdit.getText().toString().equals("" + this.groupGid))
            {
                // The skip applies only when groupGid already holds a found id equal to the key,
                // e.g. key "12345" with groupGid 12345 from an earlier reply.
                this.showLoading(true, 0);
                this.notifyBackgroundSearch();
            }
        }
    }

    private void refreshViews()
    {
        this.updateSearchState();
        this.updateResultVisibility();
    }

    private void updateSearchState()
    {
        // An empty box hides the clear button with INVISIBLE, keeping its layout space, and
        // disables search.
        boolean bHasText = this.searchEdit.getText().toString().length() > 0;

        this.deleteButton.setVisibility(bHasText ? View.VISIBLE : View.INVISIBLE);
        this.searchButton.setEnabled(bHasText);
    }

    private void updateResultVisibility()
    {
        // Exactly one of the two layouts is visible only for -1 (no result) or a real id; -2 hides
        // both.
        this.contentLayout.setVisibility(this.groupGid == -2 || this.groupGid == -1 ? View.GONE : View.VISIBLE);

        this.noResultLayout.setVisibility(this.groupGid == -1 ? View.VISIBLE : View.GONE);
    }

    private void showGroupInfo(int gid, String groupName, String host)
    {
        // Every group gets the same rounded default head drawable; no per-group image is loaded.
        this.addNorGroupActivity.getMainApp().getImageEngine().setRoundedDrawable(this.addNorGroupActivity, this.addNorGroupActivity.getResources().getDrawable(R.drawable.head_norgroup), this.groupHeadView, -1);
        this.groupNameView.setText(groupName);
        // Gid 12345 shows as "  (12345)" after the group name.
        this.groupIdView.setText("  (" + gid + ")");
        this.hostView.setText(this.addNorGroupActivity.getStringRes(R.string.group_host) + ":  " + host);
    }

    private void updateAddButton()
    {
        // Defaults give a visible, enabled button with empty text, which is what any status
        // outside 5, 4, 3 and -1 ends with.
        int visibility = View.VISIBLE;
        boolean enable = true;
        String text = "";

        switch (this.resultStatus)
        {
            case 5:
            case 4:
            case -1:

                // For statuses 5, 4 and -1 the label comes from resultType: 0 gives the
                // send-message text, 1 the apply text, any other value hides the button.
                switch (this.resultType)
                {
                    case 0:
                        text = this.addNorGroupActivity.getStringRes(R.string.send_message_to_cogroup);
                        break;

                    case 1:
                        text = this.addNorGroupActivity.getStringRes(R.string.apply_for_cogroup);
                        break;

                    default:

                        visibility = View.GONE;
                        break;
                }
                break;

            // Status 3 keeps the button visible but disabled with the group_not_allow_anyone_enter
            // text, so clicks never reach the listener.
            case 3:

                text = this.addNorGroupActivity.getStringRes(R.string.group_not_allow_anyone_enter);
                enable = false;
                break;

            default:
                break;
        }

        // 更新内容
        this.addButton.setText(text);
        this.addButton.setEnabled(enable);

        // 更新样式
        if (!enable)
        {
            // The color follows enable alone, so a disabled button is always gray whatever its
            // text.
            this.addButton.setTextColor(this.addNorGroupActivity.getColorRes(R.color.gray));
        }
        else
        {
            this.addButton.setTextColor(this.addNorGroupActivity.getColorRes(R.color.work_report_select));
        }

        // A computed GONE is applied as INVISIBLE, so the button keeps its layout space.
        this.addButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean checkNetwork(boolean bShowToast)
    {
        // The network counts as available only when the state equals 3; any other state returns
        // false.
        boolean bAvailable = this.addNorGroupActivity.getMainApp().getNetworkState().getState() == 3;

        if(!bAvailable && bShowToast)
        {
            this.addNorGroupActivity.showToast(this.addNorGroupActivity.getStringRes(R.string.net_error_please_check));
        }

        return bAvailable;
    }

    /**
     * One dialog is created lazily and reused; a show with the type already showing returns early,
     * while a different type dismisses it and shows it again with the new hint.
     */
    private void showLoading(boolean isShow, final int loadingType)
    {
        if (isShow)
        {
            if (this.loadingDialog == null)
            {
                this.loadingDialog = new LoadingDialog(this.addNorGroupActivity);
            }

            if (this.loadingDialog.isShowing())
            {
                if (this.loadingType == loadingType)
                {
                    // 什么都不要做
                    return;
                }
                else
                {
                    this.loadingDialog.dismiss();
                }
            }

            this.loadingType = loadingType;

            String sHintContent = "";
            switch (this.loadingType)
            {
                case 0:
                    sHintContent = this.addNorGroupActivity.getStringRes(R.string.searching_cogroup);
                    break;

                case 1:
                    sHintContent = this.addNorGroupActivity.getStringRes(R.string.applying_for_cogroup);
                    break;

                default:
                    break;
            }

            // The cancel callback reads the field at cancel time, not the loadingType argument, so
            // it sees whichever type was shown last.
            this.loadingDialog.show(sHintContent, new LoadingDialog.DismissCondition()
            {
                @Override
                public boolean onCancel()
                {
                    switch (AddNorGroupView.this.loadingType)
                    {
                        case 0:
                            // Cancelling a search after a no-result reply returns groupGid to -2,
                            // hiding the no-result layout.
                            if (AddNorGroupView.this.groupGid == -1)
                            {
                                AddNorGroupView.this.groupGid = -2;
                                AddNorGroupView.this.updateResultVisibility();
                            }
                            break;

                        default:

                            break;
                    }

                    return false;
                }
            });
        }
        else
        {
            if (this.loadingDialog == null)
            {
                return;
            }

            if (this.loadingDialog.isShowing())
            {
                this.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Parses the box text into an int and sends a subCMD 13 request with it as the option; the
     * reply carries the same option back and is matched against the text.
     */
    private void notifyBackgroundSearch()
    {
        String content = this.searchEdit.getText().toString();
        // 解析失败时以 -1 搜索
        int gid = -1;

        try
        {
            // Text that is not an int, such as "abc" or "99999999999" (beyond int range), throws
            // here and leaves gid at -1.
            gid = Integer.parseInt(content);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The finally block sends the request even after a parse failure, so a bad entry is
            // searched as -1.
            ContactSortPM pm = ContactSortPM.createType1(13);
            pm.setOption(gid);
            this.addNorGroupActivity.sendMessage(pm);

            Logger2.info("AddCoGroupView, notifyBGSearch, gid=" + gid);
        }

    }

    /**
     * Must parse exactly as notifyBackgroundSearch does, returning -1 on any failure, so a reply
     * can be matched to the current text; "abc" and an overflowing number both give -1.
     */
    private int parseSearchGid(String content)
    {
        try
        {
            return Integer.parseInt(content);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private void requestJoin()
    {
        if (this.groupGid == -2 || this.groupGid == -1)
        {
            return;
        }

        // Sends a subCMD 11 join request for the current group; the reply arrives on the same
        // channel and is checked against groupGid.
        ContactSortPM pm = ContactSortPM.createType1(11);
        pm.setOption(this.groupGid);
        this.addNorGroupActivity.sendMessage(pm);
    }

    @Override
    public void onShow()
    {
        super.onShow();
    } // end of method

    @Override
    protected void registerMessageHandler()
    {
        // Both search replies (subCMD 13) and join replies (subCMD 11) arrive on channel 11 and
        // are told apart by getSubCMD.
        this.registerListener(11, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle data = msg.getData();
                ContactSortPM pm = ContactSortPM.fromBundle(data);
                switch(pm.getSubCMD())
                {
                    case 13:
                    {
                        // 仅限于判断搜索是否有结果，无其他行为
                        boolean bFindResult = pm.getPosition() == 0;
                        // The reply's option echoes the gid the search was sent with, so -1 here
                        // can come from an unparsable search.
                        int gid = pm.getOption();

                        // A reply is applied only while the box text parses to the reply id the
                        // same way the search parsed it. A reply to an older search is dropped
                        // and leaves the dialog open.
                        if (AddNorGroupView.this.parseSearchGid(AddNorGroupView.this.searchEdit.getText().toString()) == gid)
                        {
                            // 取消loading
                            AddNorGroupView.this.showLoading(false, 0);

                            // 如果有结果，则，显示搜索结果；否则，提示没有搜索到
                            AddNorGroupView.this.resultType = -1;
                            // Clearing both fields first means a no-result reply leaves resultType
                            // and resultStatus at -1, so the add button's click does nothing.
                            AddNorGroupView.this.resultStatus = -1;

                            if (bFindResult)
                            {
                                boolean inGroup = pm.getEnabled();
                                AddNorGroupView.this.groupName = pm.getSuffix();
                                AddNorGroupView.this.hostName = pm.getPrefix();
                                int resultStatus = pm.getOffset();

                                AddNorGroupView.this.groupGid = gid;
                                // Position 0 means found and getEnabled means already a member:
                                // resultType 0 for members, 1 otherwise.
                                AddNorGroupView.this.resultType = inGroup ? 0 : 1;
                                // Offset 0 maps to 5 (direct join), 1 to 4 (verify), 2 to 3 (not
                                // allowed), others to -1; e.g. gid 12345, not a member, offset 1
                                // gives resultType 1, status 4 and an apply button that opens the
                                // verify screen.
                                switch (resultStatus)
                                {
                                    case 0:
                                        AddNorGroupView.this.resultStatus = 5;
                                        break;

                                    case 1:
                                        AddNorGroupView.this.resultStatus = 4;
                                        break;

                                    case 2:
                                        AddNorGroupView.this.resultStatus = 3;
                                        break;

                                    default:

                                        AddNorGroupView.this.resultStatus = -1;
                                        break;
                                }

                                AddNorGroupView.this.updateAddButton();
                                AddNorGroupView.this.showGroupInfo(gid, AddNorGroupView.this.groupName, AddNorGroupView.this.hostName);
                            }
                            else
                            {
                                // -1 shows the no-result layout; the previous group's fields stay
                                // but the content layout is hidden.
                                AddNorGroupView.this.groupGid = -1;
                            }

                            // 在这儿更新搜索结果的显示
                            // 没有结果 / 显示结果
                            AddNorGroupView.this.updateResultVisibility();
                        }
                    }
                    break;

                    case 11:
                    {
                        int rescode = pm.getPosition();
                        int gid = pm.getOption();
                        String info = pm.getKey();

                        // 防止收到通知时，已经切换寻找别的群了的情况
                        if (AddNorGroupView.this.groupGid != gid || AddNorGroupView.this.resultType != 1)
                        {
                            break;
                        }

                        AddNorGroupView.this.showLoading(false, 1);

                        // Result codes 0 and 3 both open the group chat and mark the user as a
                        // member; any other code toasts the server text only while this activity
                        // is current and the text is not empty.
                        if (rescode == 0 || rescode == 3)
                        {
                            // 跳转至群会话
                            AddNorGroupView.this.resultType = 0;
                            ActivitySwitcher.switchToChat(AddNorGroupView.this.addNorGroupActivity, BaseChatObject.makeHashKey(1, AddNorGroupView.this.groupGid), "");
                        }
                        else
                        {
                            // 显示Toast
                            if (AddNorGroupView.this.addNorGroupActivity.isCurrentActivity() && !TextUtils.isEmpty(info))
                            {
                                AddNorGroupView.this.addNorGroupActivity.showToast(info);
                            }
                        }

                        // After a successful join resultType is 0, so the button switches to the
                        // send-message label.
                        AddNorGroupView.this.updateAddButton();
                    }
                    break;

                    default:

                        break;
                }
            }
        });
    }
}
