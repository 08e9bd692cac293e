/*
 * Shows the recent-contacts list of the member picker, plus rows that hand off to the friend,
 * company-contact and group tabs. The shared SelectMemberFG passed to newInstance feeds the
 * adapter. That adapter is built in attachActivity and bound in onCreateView. Group number 1 ties
 * together the adapter, the listener registered under key "1", the item clicks and the data
 * request in onShow. onShow either redraws data the FG already has or asks the FG to load it, and
 * the listener then switches between the list and the empty view.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.memberlist.SelectMemberListAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.list.JsEventListener;

public class SelectMemberFromRecentlyView extends BaseView implements View.OnClickListener {

  private static int layoutId = R.layout.act_select_member_from_recently;
  private SelectMemberActivity selectMemberActivity;
  private SelectMemberFG selectMemberFG;

  private SelectMemberListAdapter adapter = null;
  private ListView listView = null;
  private View emptyView = null;

  public SelectMemberFromRecentlyView() {
    setLayoutResId(layoutId);
  }

  public static SelectMemberFromRecentlyView newInstance(BaseActivity activity, SelectMemberFG fg) {
    SelectMemberFromRecentlyView view = new SelectMemberFromRecentlyView();
    // The FG must be set before attachActivity, because attachActivity builds the adapter from it;
    // swapping these two lines would hand the adapter a null FG.
    view.selectMemberFG = fg;
    view.attachActivity(activity);
    return view;
  }

  @Override
  public void attachActivity(BaseActivity activity) {
    super.attachActivity(activity);
    // The cast requires the host to be a SelectMemberActivity; any other BaseActivity throws
    // ClassCastException here.
    this.selectMemberActivity = (SelectMemberActivity) activity;
    this.adapter = new SelectMemberListAdapter(this.activity, 1, selectMemberFG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    super.onCreateView(inflater, container, saved);

    // 获取各类控件
    listView = (ListView) rootView.findViewById(R.id.recentlyLv);
    // setupListeners below calls setOnItemClickListener on listView, so these lookups must run
    // before it.
    emptyView = rootView.findViewById(R.id.noRecentlyTv);

    // 类型切换（跳转到其他View）
    setupTypeButtons();

    // 监听回调
    setupListeners();

    // 列表绑列数据
    listView.setAdapter(adapter);

    return this.rootView;
  }

  /**
   * Each row is visible only when the FG offers that view type and GONE otherwise, so a hidden row
   * takes no space and receives no taps even though its click listener is set.
   */
  private void setupTypeButtons() {
    RelativeLayout rl_friend_sp = (RelativeLayout) rootView.findViewById(R.id.rl_friend_sp);
    RelativeLayout rl_company_contact = (RelativeLayout) rootView.findViewById(R.id.rl_company_contact);
    RelativeLayout rl_group = (RelativeLayout) rootView.findViewById(R.id.groupRl);

    rl_friend_sp.setVisibility(selectMemberFG.hasViewType(SelectMemberFG.ViewType.FRIEND_SP) ? View.VISIBLE : View.GONE);
    rl_company_contact.setVisibility(selectMemberFG.hasViewType(SelectMemberFG.ViewType.COMPANY_CONTACT) ? View.VISIBLE : View.GONE);
    rl_group.setVisibility(selectMemberFG.hasViewType(SelectMemberFG.ViewType.GROUP) ? View.VISIBLE : View.GONE);

    rl_friend_sp.setOnClickListener(this);
    rl_company_contact.setOnClickListener(this);
    rl_group.setOnClickListener(this);
  }

  private void setupListeners() {
    // 列表数据加载完成
    this.selectMemberFG.putItem(String.valueOf(1), new JsEventListener() {
      @Override
      public void onToggle(boolean isShowing) {
        // The adapter is redrawn in both cases; true shows the list and hides the empty notice,
        // false does the opposite.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        listView.setVisibility(isShowing ? View.VISIBLE : View.GONE);
      }

      @Override
      public void onEvent(int eventId, int eventType, String data) {
      }
    });

    // 列表条目点击
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed unchanged with group 1, so it must index the same data the
        // adapter shows.
        selectMemberFG.clickItemInGroup(selectMemberActivity, 1, position);
      }
    });
  }

  @Override
  public void onShow() {
    // Until the FG reports the data as loaded, every show sends a fresh request for group 1; after
    // that a show only redraws.
    if (this.selectMemberFG.isFriendListLoaded()) { // 数据加载已经完成
      adapter.notifyDataSetChanged();
    } else {
      selectMemberFG.sendDataRequest(activity, 1);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_friend_sp:
        selectMemberFG.switchViewType(SelectMemberFG.ViewType.FRIEND_SP);
        break;
      case R.id.rl_company_contact:
        selectMemberFG.switchViewType(SelectMemberFG.ViewType.COMPANY_CONTACT);
        break;
      case R.id.groupRl:
        selectMemberFG.switchViewType(SelectMemberFG.ViewType.GROUP);
        break;
      default:
    }
  }

  /** 释放资源，清除状态*/
  @Override
  public void onDestroyState() {
    super.onDestroyState();

    // The adapter is nulled after release, so a second call skips it. The FG is only dereferenced
    // here, not reset, because the parent that created it resets it.
    if (adapter != null) {
      adapter.release();
      adapter = null;
    }

    selectMemberFG = null;
    selectMemberActivity = null;
  }
}
