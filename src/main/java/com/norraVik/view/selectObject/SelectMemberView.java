/*
 * Hosts the member picker, where one SelectMemberFG built from the caller's SelectMemberItemBase
 * drives four child views (recent, friend, company contact, group) and a search adapter.
 * newInstance attaches the activity and then builds the FG and the children. onCreateView creates
 * every child, shows the FG's default type and wires the listeners. Only one child sits in
 * rootLayout at a time, and showViewType swaps it whenever the FG reports a view-type change.
 * Search results come back through the FG under key "4", and the selected members are shared with
 * the activity's selection strip.
 */
package com.norraVik.view.selectObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.memberlist.SelectMemberAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.serialization.selectMember.SelectMemberItemBase;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.list.JsEventListener;

/**
 * 通用的成员选择界面
 * 包含“最近使用”，“朋友说”，“通讯录”和“群列表”四大部分
 */
public class SelectMemberView extends BaseView {

  private SelectMemberActivity selectMemberActivity;
  private SelectMemberFG selectMemberFG;

  private SelectMemberFromRecentlyView recentlyView;
  private SelectMemberFromContactDepartView contactDepartView;
  private SelectMemberFromFriendSpView friendSpView;
  private SelectMemberFromGroupView groupView;

  private SelectMemberAdapter adapter;  // 列表适配器
  private RelativeLayout rootLayout;    // 用于切换的根布局

  /**
   * currentViewType tracks the child on screen and initialViewType the FG's default.
   * handleBackPressed compares the two to decide between returning to the recent list and leaving.
   */
  private SelectMemberFG.ViewType currentViewType = SelectMemberFG.ViewType.RECENTLY;
  private SelectMemberFG.ViewType initialViewType = SelectMemberFG.ViewType.RECENTLY;

  public SelectMemberView() {
    setLayoutResId(R.layout.act_relative_layout_no_content);
  }

  @Override
  public void onViewStop() {
    super.onViewStop();

    // Each time this view stops, the activity's selection strip is refilled from the FG's current
    // selection.
    selectMemberActivity.setItems(selectMemberFG.getSelectedMembers());
  }

  /**
   * 创建该View，并做各种初始化工作
   *
   * @param activity 所在的Activity
   * @param item     选择控制类，用于定制和个性化Select Member
   * @return 视图对象
   */
  public static SelectMemberView newInstance(BaseActivity activity, SelectMemberItemBase item) {
    SelectMemberView view = new SelectMemberView();
    // attachActivity must run before initMemberData, which reads both activity and
    // selectMemberActivity.
    view.attachActivity(activity);
    view.initMemberData(item);
    return view;
  }

  @Override
  public void attachActivity(BaseActivity activity) {
    super.attachActivity(activity);
    this.selectMemberActivity = (SelectMemberActivity) activity;
  }

  /** 创建并拉取相应数据*/
  private void initMemberData(SelectMemberItemBase item) {
    item.registerActivity(activity);

    UserViewData userData = this.activity.getMainApp().getEnterpriseData();
    // Without enterprise data the limit counts as false. That flag decides which view types the FG
    // makes available.
    boolean isCompanyLimited = userData != null && userData.checkContactsLimit(this.activity, true);

    this.selectMemberFG=new SelectMemberFG(item);
    this.selectMemberFG.initAvailableViewTypes(isCompanyLimited);
    this.adapter = new SelectMemberAdapter(activity, this.selectMemberFG);
    // The item receives the FG only after its available view types and the search adapter exist.
    item.initSelectMemberFG(this.selectMemberFG);

    // 设置是否可以为空
    this.selectMemberActivity.setNoResultVisible(item.isAbleConfirmNone());

    // 注册事件响应
    this.selectMemberFG.registerMessageHandlers(this.activity);

    // All four children get the same FG, so a selection made in any tab or in search lands in one
    // shared state.
    this.recentlyView = SelectMemberFromRecentlyView.newInstance(this.activity, this.selectMemberFG);
    this.contactDepartView = SelectMemberFromContactDepartView.newInstance(this.activity, this.selectMemberFG);
    this.friendSpView = SelectMemberFromFriendSpView.newInstance(this.activity, this.selectMemberFG);
    this.groupView = SelectMemberFromGroupView.newInstance(this.activity, this.selectMemberFG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
    super.onCreateView(inflater, container, saved);

    // Each child's onCreateView runs up front, so every child's widgets and listeners are bound
    // before showViewType places one of them in rootLayout. Their return values are not used here.
    this.recentlyView.onCreateView(inflater, container, saved);
    this.contactDepartView.onCreateView(inflater, container, saved);
    this.friendSpView.onCreateView(inflater, container, saved);
    this.groupView.onCreateView(inflater, container, saved);

    this.rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rootContentRl);

    // 设置搜索列表适配器
    this.selectMemberActivity.setSearchAdapter(this.adapter);

    // 设置各页面按钮和其他监听器
    this.initialViewType = this.selectMemberFG.getDefaultViewType();
    showViewType(this.initialViewType);
    this.setupListeners();

    ((BaseActivityWithSearchToolbar) this.activity).queryFlag(false);

    return this.rootView;
  }

  @Override
  public void onShow() {
    // The second title is shown only in multi-select mode, and only while this view is in its
    // visible state.
    if (this.isVisibleState()) {
      this.selectMemberActivity.setSecondTitleVisible(!this.selectMemberFG.isSingleSelect());
    }
  }

  @Override
  public boolean onKeyEvent(int cmd) {
    return this.selectMemberFG.isCompanyIdForSelect(cmd);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The method returns true for every item, including ids not listed. Home goes through
    // handleBackPressed(false), so it may switch tabs rather than leave.
    switch (item.getItemId()) {
      case android.R.id.home:
        handleBackPressed(false);
        break;
      case R.id.item_first:
        // 清空搜索列表
        selectMemberFG.clearFilteredMembers(4);
        this.selectMemberActivity.enterSearch();
        break;
      default:
    }
    return true;
  }

  /** 为各对象添加非系统监听器*/
  private void setupListeners() {

    // 切换界面时的响应
    this.selectMemberFG.setViewTypeListener(new SelectMemberFG.OnViewTypeChangeListener() {
      @Override
      public void onViewTypeChanged(SelectMemberFG.ViewType viewType) {
        // Tab changes requested on the shared FG, such as the recent view's row clicks, reach the
        // screen through this callback.
        showViewType(viewType);
      }
    });
    // adapter的搜索结果
    this.selectMemberFG.putItem(String.valueOf(4), new JsEventListener() {
      @Override
      public void onToggle(boolean isShowing) {
        // Under key "4", a toggle redraws the search adapter and reveals the results; an event
        // scrolls the adapter to the name carried in data.
        adapter.notifyDataSetChanged();
        selectMemberActivity.showSearchResults();
      }

      @Override
      public void onEvent(int cmd, int code, String data) {
        adapter.scrollToName(data);
      }
    });
    // Under key "8", events refresh the activity's item whose id arrives as data; toggles call
    // isSwitchingOutOfApp and ignore its result.
    this.selectMemberFG.putItem(String.valueOf(8), new JsEventListener() {
      @Override
      public void onToggle(boolean isShowing) {
        selectMemberActivity.isSwitchingOutOfApp();
      }

      @Override
      public void onEvent(int cmd, int code, String selectId) {
        selectMemberActivity.refreshItem(selectId);
      }
    });

    // 输入框监听
    this.selectMemberActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
      @Override
      public void onSearchReset() {
        selectMemberFG.clearFilteredMembers(4);
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onSearchTextChanged(CharSequence seq, int count, int before, int after) {
        String query = seq.toString();

        /* 清空搜索结果，退出搜索 */
        if (TextUtils.isEmpty(query)) {
          selectMemberFG.clearFilteredMembers(4);
          selectMemberActivity.showSearchResults();
        } else {
          selectMemberFG.search(query);
        }
      }
    });

    // 搜索结果的点击
    this.adapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Search-result positions are resolved against group 4, the same group the search listener
        // and the resets use.
        selectMemberFG.clickItemInGroup(selectMemberActivity, 4, position);
      }

      @Override
      public void onItemLongClick(View view, int position) {

      }
    });

    // 确认选择
    this.selectMemberActivity.setConfirmClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectMemberFG.confirmSelection(activity);
      }
    });

    // The activity's selection strip and the fragment share one list, so the members selected
    // up front show at once and later toggles reach the fragment.
    this.selectMemberActivity.setItems(this.selectMemberFG.getSelectedMembers());
    this.selectMemberFG.setupSelection(this.selectMemberActivity);
  }

  /**
   * 切换至指定类型视图
   *
   * @param viewType 视图类型
   */
  private void showViewType(SelectMemberFG.ViewType viewType) {
    // Both this field and the FG record the new type, so the FG and handleBackPressed agree on the
    // current tab.
    this.currentViewType = viewType;

    this.selectMemberFG.setCurrentViewType(viewType);

    // Removing everything first keeps exactly one child in rootLayout. The -1, -1 params are
    // MATCH_PARENT in both directions, so the child fills the layout.
    this.rootLayout.removeAllViews();
    BaseView currentView = getViewByType(viewType);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    this.rootLayout.addView(currentView.getView(), params);

    // onShow runs after the child is attached, so a child such as the recent list can request or
    // redraw its data as it appears.
    currentView.onShow();

    // 如果不是通讯录类型，还得把标题改回来
    if (viewType != SelectMemberFG.ViewType.COMPANY_CONTACT) {
      this.selectMemberActivity.setTitleText(this.selectMemberFG.getSelectConfig().getSelectMemberTitle());
      this.selectMemberActivity.queryFlag(false);
    }
  }

  /**
   * 获取用于显示的视图
   *
   * @param viewType 视图类型
   * @return 对应的视图
   */
  private BaseView getViewByType(SelectMemberFG.ViewType viewType) {
    BaseView view;
    // RECENTLY and any type without its own case both map to recentlyView, so an unlisted type
    // falls back to the recent list.
    switch (viewType) {
      case FRIEND_SP:
        view = this.friendSpView;
        break;
      case COMPANY_CONTACT:
        view = this.contactDepartView;
        break;
      case GROUP:
        view = this.groupView;
        break;
      case RECENTLY:
      default:
        view = this.recentlyView;
        break;
    }
    return view;
  }

  /**
   * 退出该界面，可以是所在Activity本身退出，也可以是内部切换类型回到默认界面
   *
   * @param isSwitching 为true时直接执行默认的返回动作
   */
  public void handleBackPressed(boolean isSwitching) {
    // 如果不是默认的展示，则切换；如果已经是，在退出该页面
    if (!isSwitching
            && this.initialViewType == SelectMemberFG.ViewType.RECENTLY
            && this.currentViewType != SelectMemberFG.ViewType.RECENTLY) {
      // Example: initial type RECENTLY, current type GROUP and isSwitching false brings back the
      // recent list and keeps the activity open. A current type of RECENTLY, isSwitching true, or
      // an initial type other than RECENTLY runs the config's onBackActivity instead.
      showViewType(SelectMemberFG.ViewType.RECENTLY);
    } else {
      // 默认的返回动作
      selectMemberFG.getSelectConfig().onBackActivity();
    }
  }

  /** 清除所有相关资源*/
  @Override
  public void onDestroyState() {
    super.onDestroyState();

    if (selectMemberActivity != null) {
      // The member manager's current remind data is cleared through the activity before the
      // activity reference is dropped.
      selectMemberActivity.getMainApp().getMemberMgr().setCurrentRemindData((RepeatRemindData) null);
      selectMemberActivity = null;
    }

    if (this.selectMemberFG != null) {
      // This view created the FG, so it resets it here; the children only drop their references in
      // their own onDestroyState.
      this.selectMemberFG.reset();
      this.selectMemberFG = null;
    }

    if (this.adapter != null) {
      this.adapter.release();
      this.adapter = null;
    }

    // Each child is destroyed and nulled behind a null check, so a repeated call does nothing more
    // for the children.
    if (this.recentlyView != null) {
      this.recentlyView.onDestroyState();
      this.recentlyView = null;
    }

    if (this.groupView != null) {
      this.groupView.onDestroyState();
      this.groupView = null;
    }

    if (this.contactDepartView != null) {
      this.contactDepartView.onDestroyState();
      this.contactDepartView = null;
    }

    if (this.friendSpView != null) {
      this.friendSpView.onDestroyState();
      this.friendSpView = null;
    }
  }
}
