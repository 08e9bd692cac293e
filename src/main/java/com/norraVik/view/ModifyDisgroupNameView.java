/*
 * Lets the user rename a group. It fills an edit box with the current name and, on save, sends the
 * new name to the server. `create` attaches the activity, and `setNickName` and `setGroupId`
 * supply the starting name and group key; `onCreateView` reads the name, so it must be set before
 * the view is built. The clear button and a text watcher keep the box editable, with input capped
 * at 15 characters. Two registered listeners handle the server's replies: one can overwrite the
 * box with a refreshed title, and the other closes the screen on success or shows the failure
 * reason.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyDisgroupNameActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.ItemListMessage;

public class ModifyDisgroupNameView extends BaseView
{

    /**
     * Maximum name length, used both by the input filter and to clamp the initial cursor position.
     */
    private static final int MAX_INT = 15;// 昵称长度限制
    private ModifyDisgroupNameActivity activity = null;
    private ImageView clearIcon;
    private EditText nameEdit;
    private String nickName = "";
    private String changedNickName = "";
    private String groupId = "";

    public ModifyDisgroupNameView()
    {
        this.setLayoutResId(R.layout.modify_disgroup_name);
    }

    /**
     * Attaches the activity at once because later calls such as `sendMessage` and `backAndRelease`
     * go through the stored `activity` field.
     */
    public static ModifyDisgroupNameView create(ModifyDisgroupNameActivity activity)
    {
        ModifyDisgroupNameView viewObj = new ModifyDisgroupNameView();
        viewObj.attachActivity(activity);
        return viewObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        nameEdit = (EditText)rootView.findViewById(R.id.et_new_nick_name);
        String name = this.getNickName();
        nameEdit.setText(name);
        // The cursor goes to the end of the name but never past 15; a 20-character name leaves the
        // cursor at 15, and an empty name puts it at 0.
        int pos = name.length();// 光标位置
        if (pos > MAX_INT)
        {
            pos = MAX_INT;
        }
        nameEdit.setSelection(pos);

        clearIcon = (ImageView)rootView.findViewById(R.id.iv_del_new_nick_name);
        // Also installs the text watcher and length filter. Because these are added after the
        // initial `setText`, the clear icon's starting visibility comes from the layout, not from
        // the watcher.
        setupClearButton();
        return rootView;
    }

    private void setupClearButton()
    {
        clearIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                nameEdit.setText("");
            }
        });
        setupEditText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.activity.backAndRelease();
                break;
            case R.id.item_first:
                String newName = nameEdit.getText().toString();
                // An unchanged name just closes the screen, so no request is sent.
                if (newName.equals(nickName))
                {
                    this.activity.backAndRelease();
                } else
                {
                    // A network state of 0 is treated as offline: the user gets a toast, stays on
                    // the screen and no request is sent.
                    if (this.activity.getMainApp().getNetworkState().getState() == 0)
                    {
                        this.activity.showToast(this.activity.getStringRes(R.string.net_error_please_check));
                    } else
                    {
                        // Sub-command 8 keyed by the group id carries the rename; the screen stays
                        // open until the reply arrives on listener 13.
                        GroupCreateRequest gcr = GroupCreateRequest.ofNameAndKey(8, groupId);
                        gcr.setName(newName);
                        this.activity.sendMessage(gcr);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void setupEditText()
    {
        nameEdit.addTextChangedListener(new TextWatcher()
        { // editText监听事件

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                // The clear icon shows only while the box has text.
                if (charSequence.length() <= 0)
                {
                    clearIcon.setVisibility(View.GONE);
                } else
                {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        InputFilter[] filters = TextFilters.maxLengthFilter(MAX_INT);
        nameEdit.setFilters(filters);
    }

    @Override
    public void attachActivity(BaseActivity arg0)
    {
        // Re-attaching the same activity is a no-op, which avoids a second `super.attachActivity`
        // call.
        if (activity != arg0)
        {
            super.attachActivity(arg0);
            activity = (ModifyDisgroupNameActivity)arg0;
        }
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerListener(2, new ListenerDispatcher.ListenerCallback()
        {
            public void onMessage(Message msg)
            {
                // For sub-command 3, the box is refreshed only when the first item's text equals
                // this group's id, so updates for other groups are ignored.
                ItemListMessage ilm = ItemListMessage.fromBundle(msg.getData());
                switch (ilm.getSubCMD())
                {
                    case 3:
                        int disCount = ilm.getCount();
                        if (disCount > 0 && ilm.getText(0).equals(groupId))
                        {
                            nameEdit.setText(ilm.getTitle(0));
                        }
                }

            }
        });

        // Rename replies: on success, statistics event 10163 is recorded and the screen closes; on
        // failure, the server's reason is toasted and the user can edit and retry.
        this.registerListener(13, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                GroupCreateRequest gcr = GroupCreateRequest.fromBundle(msg.getData());
                switch (gcr.getSubCMD())
                {
                    case 8:
                        if (gcr.isResult())
                        {
                            StatisticsHelper.recordEvent(10163, 0);
                            activity.backAndRelease();
                        } else
                        {
                            String failMsg = gcr.getFailReason();
                            activity.showToast(failMsg);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    private String getNickName()
    {
        return this.nickName;
    }

    public void setGroupId(String disGroupId)
    {
        this.groupId = disGroupId;
    }

    public String getGroupId()
    {
        return this.groupId;
    }
}
