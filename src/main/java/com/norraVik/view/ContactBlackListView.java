/*
 * Shows the user's blacklist. onCreateView builds a new BlackListManager, registers its handlers
 * on the activity and binds a BlackMemberAdapter to it, and each onResume sends a
 * ShieldSettingRequest with sub-command 7. Changes reach the view through the manager's "1/"
 * listener, which redraws the list and shows or hides the empty hint. Tapping a row opens the
 * member's details, and the adapter's remove action passes the member to
 * BlackListManager.changeBlackList with false.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ContactBlackListActivity;
import com.norraVik.adapter.BlackMemberAdapter;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.objmgr.list.BlackListManager;
import com.norraVik.processPM.ShieldSettingRequest;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.widget.list.JsEventListener;

public class ContactBlackListView extends BaseView {

    private RecyclerView recyclerView = null;
    private RelativeLayout loadingLayout = null;
    private TextView nullHint;





    private BlackMemberAdapter blackListAdapter;
    private BlackListManager listManager;

    public ContactBlackListView() {
        setLayoutResId(R.layout.act_contact_black_list);
    }



    public static ContactBlackListView newInstance(ContactBlackListActivity activity){
        ContactBlackListView instance = new ContactBlackListView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup uselessContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, uselessContainer, savedInstanceState);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rvContactBlackList);
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.rl_loading);
        nullHint = (TextView)rootView.findViewById(R.id.tvNullHint);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // A new manager is made on every onCreateView, so the listener and the adapter are bound
        // to that instance only.
        listManager = new BlackListManager();
        listManager.registerHandlers(activity);
        blackListAdapter = new BlackMemberAdapter(activity, listManager);
        recyclerView.setAdapter(blackListAdapter);

        initListeners();

        return rootView;
    }


    private void initListeners() {
        listManager.putItem("1/", new JsEventListener() {
            @Override
            public void onEvent(int eventType, int itemID, String data){
            }

            @Override
            public void onToggle(boolean isDeleted) {
                // The list is redrawn either way; a true flag hides the empty hint and false shows
                // it.
                blackListAdapter.notifyDataSetChanged();
                if(isDeleted){
                    nullHint.setVisibility(View.GONE);
                }else{
                    nullHint.setVisibility(View.VISIBLE);
                }

            }
        });

        //点击进入个人详情页
        blackListAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null member from getMember is skipped, so the tap does nothing.
                AvatarViewData member = listManager.getMember(position);
                if (member != null) {
                    ActivitySwitcher.openFriendDetailByKey(activity, member.getKey());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        blackListAdapter.setRemoveListener(new BlackMemberAdapter.OnBlackMemberRemoveListener() {
            @Override
            public void onRemove(int position) {
                AvatarViewData member = listManager.getMember(position);

                if (member != null) {
                    // Removal goes through the static changeBlackList with the activity, the
                    // member and false.
                    BlackListManager.changeBlackList(activity,member,false);
                }
            }
        });

    }






    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the page sends the request again.
        activity.sendMessage(ShieldSettingRequest.ofSubCmd(7));
    }

}
