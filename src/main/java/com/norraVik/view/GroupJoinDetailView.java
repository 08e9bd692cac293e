/*
 * Shows a group's name, its id and a default group head, plus a join button. setGroupInfo must run
 * before onCreateView, because the fields are read there and when the button is clicked. Join type
 * 0 sends a direct join request (ContactSortPM 11 with the group id and an empty label); any other
 * type opens the verify screen instead. The listener 11 callback handles the reply: it either
 * shows an error toast or opens the group chat and closes this page.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GroupJoinDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ContactSortPM;

public class GroupJoinDetailView extends BaseView {
    private GroupJoinDetailActivity joinActivity;
    private int groupId;
    private String groupName;
    private int joinType;
    private Button joinButton;

    public GroupJoinDetailView()
    {
        this.setLayoutResId(R.layout.act_join_group_detail);
    }

    @Override
    public void attachActivity(BaseActivity ba)

    {
        super.attachActivity(ba);
        // The cast throws ClassCastException for any activity that is not a
        // GroupJoinDetailActivity.
        joinActivity = (GroupJoinDetailActivity)ba;
    }



    public void setGroupInfo(int gId,String gName,int type)
    {
        groupId=gId;
        groupName=gName;
        joinType=type;
    }


    public static GroupJoinDetailView newInstance(BaseActivity ba) {
        GroupJoinDetailView v=new GroupJoinDetailView();
        v.attachActivity(ba);
        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle b)
    {
        super.onCreateView(inflater,viewgroup,b);
        TextView tv = (TextView)rootView.findViewById(R.id.nameTv);
        tv.setText(groupName);
        tv= (TextView)rootView.findViewById(R.id.idTv);
        // The group id is shown in plain decimal.
        tv.setText(String.valueOf(groupId));
        ImageView iv=(ImageView)rootView.findViewById(R.id.headIv);
        iv.setImageDrawable(this.joinActivity.getResources().getDrawable(R.drawable.head_norgroup));
        joinButton = (Button)rootView.findViewById(R.id.joinBtn);
        setJoinListener();

        return rootView;

    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM receivedMessage = ContactSortPM.fromBundle(msg.getData());

                switch (receivedMessage.getSubCMD()) {
                    case 11: {
                        // Replies that arrive while this activity is not in front are ignored.
                        if (joinActivity.isCurrentActivity() == false) {
                            return;
                        }

                        int option = receivedMessage.getOption();
                        if(option == groupId) {
                            // Counts as an error only when the position is non-zero and the key
                            // text is non-empty. A non-zero position with an empty key falls
                            // through to the success path.
                            if (receivedMessage.getPosition() != 0 && TextUtils.isEmpty(receivedMessage.getKey()) == false) {
                                joinActivity.showToast(receivedMessage.getKey());

                                break;
                            }

                            // Opens the chat for hash key type 1 with this group's id, finishes
                            // every tracked activity of this class, then goes back.
                            ActivitySwitcher.switchToChat(joinActivity, BaseChatObject.makeHashKey(1, option), "");
                            joinActivity.getMainApp().getActivityTracker().finishByName(joinActivity.getActivityClassName());
                            joinActivity.onBackPressed();
                        }
                        break;
                    }
                }
            }
        });
    }

    private void setJoinListener()
    {
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 joins directly. Every other type opens the verify screen with empty extra
                // text.
                if(joinType==0) {
                    ContactSortPM packet = ContactSortPM.createType1(11);
                    packet.setOption(groupId);
                    packet.setLabel("");
                    joinActivity.sendMessage(packet);
                } else {
                    ActivitySwitcher.openAddNorGroupVerify(joinActivity, groupId, "", "");
                }
            }
        });
    }
}
