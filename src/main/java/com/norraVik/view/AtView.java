/*
 * Drives a member picker for mentions, built on an AtFunctionFG list that feeds two adapters: a
 * letter-sectioned member list and a search result list. attachActivity builds the list and
 * adapters, onCreateView wires the views and listeners, and onShow asks for members and shows a
 * loading dialog until a subCMD 36 reply for the same hash key arrives. In single mode a tap
 * confirms one member at once; in expanded mode taps toggle members and the confirm button either
 * confirms the selection or, in mode 2, opens a conference with the selected keys. A side bar of
 * letters and a sticky top header track the list's sections while scrolling.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.AtActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.adapter.AtListAdapter;
import com.norraVik.adapter.AtMemberAdapter;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.AtFunctionFG;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.MentionViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.list.JsEventListener;

import java.util.ArrayList;

public class AtView extends BaseView
{
    /**
     * Typed activity reference, set to null in onDestroyState.
     */
    private AtActivity atActivity = null;

    /**
     * Holds the members and selection state shared by both adapters, the side bar letters and the
     * confirm action.
     */
    private AtFunctionFG memberList = null;
    private AtMemberAdapter memberAdapter = null;
    private AtListAdapter searchAdapter = null;
    private ListView listView = null;
    private SideBar sideBar;
    private LinearLayout topLayout;
    private TextView topCharView;

    private LoadingDialog loadingDialog = null;

    /**
     * True while the last list item is visible; lets a fling at the bottom of the list count as a
     * state that refreshes the adapter.
     */
    private boolean scrollLocked = false;
    /**
     * First visible position from the previous onScroll, so the sticky header is reset only when
     * it changes; -1 forces a reset after a destroy.
     */
    private int lastFirstVisible = -1;

    /**
     * Page mode from createPage; 2 turns on conference selection with the 8-member cap and forces
     * expanded selection in onShow.
     */
    private int mode = 0;

    public AtView()
    {
        setLayoutResId(R.layout.act_at);
    }

    public static AtView create(AtActivity activity)
    {
        AtView atView = new AtView();
        atView.attachActivity(activity);
        return atView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Unlike some other views, re-attaching always builds a new list and adapters and
        // registers the list's listeners again; a non-AtActivity throws ClassCastException on the
        // cast.
        super.attachActivity(activity);
        this.atActivity = (AtActivity)activity;

        // The list is created with the all_members string as its label.
        this.memberList = new AtFunctionFG(this.atActivity.getStringRes(R.string.all_members));
        this.memberList.registerListeners(this.atActivity);
        this.memberAdapter = new AtMemberAdapter(this.atActivity, this.memberList);

        this.searchAdapter = new AtListAdapter(this.atActivity, this.memberList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.listView = (ListView) this.rootView.findViewById(R.id.lv_list);
        this.sideBar = (SideBar)this.rootView.findViewById(R.id.side_bar);
        this.topLayout = (LinearLayout)this.rootView.findViewById(R.id.top_layout);
        this.topCharView = (TextView)this.rootView.findViewById(R.id.top_char);
        this.sideBar.setTextView((TextView)this.rootView.findViewById(R.id.dialog));
        this.sideBar.setVisibility(View.INVISIBLE);
        this.topLayout.setVisibility(View.GONE);

        // The search adapter is handed to the activity to show; its clicks are handled in
        // bindListeners.
        this.atActivity.setSearchAdapter(this.searchAdapter);

        this.listView.setAdapter(this.memberAdapter);
        this.memberAdapter.setListView(this.listView);
        // The mode is read here once, so createPage must run before onCreateView for the adapter
        // to get it.
        this.memberAdapter.setMode(this.mode);

        // Passes the list's selected-members collection to the activity.
        this.atActivity.setItems(this.memberList.getSelectedMembers());

        this.bindListeners();

        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ids not handled below.
        boolean handled = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                this.atActivity.backAndRelease();
                break;

            case R.id.item_first:
                this.atActivity.enterSearch();
                break;

            case R.id.item_second:
                // 切换模式
                boolean isOmniMode = this.memberList.toggleExpanded();
                this.atActivity.setSecondTitleVisible(isOmniMode);
                if (isOmniMode)
                {
                    this.atActivity.resetSearch();
                }
                this.atActivity.getOptionsMenuHelper().setMenuItem(1, false, (isOmniMode ? R.string.cancel : R.string.multiple_choose));
                this.memberAdapter.notifyDataSetChanged();
                break;
        }

        return handled;
    }

    private void bindListeners()
    {
        // Listener for the "1/" entry: toggles refresh the member list and events queue a name
        // lookup on the member adapter for the given key.
        this.memberList.putItem("1/", new JsEventListener()
        {
            @Override
            public void onToggle(boolean isOn)
            {
                AtView.this.memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEvent(int funcIndex, int atomIndex, String arg)
            {
                AtView.this.memberAdapter.postNameLookup(arg);
            }
        });

        // Listener for the "2/" entry, which drives the search side: toggles refresh the search
        // list and show its results.
        this.memberList.putItem("2/", new JsEventListener()
        {
            @Override
            public void onToggle(boolean isOn)
            {
                AtView.this.searchAdapter.notifyDataSetChanged();
                AtView.this.atActivity.showSearchResults();
            }

            @Override
            public void onEvent(int funcIndex, int atomIndex, String arg)
            {
                AtView.this.searchAdapter.sendMessage(arg);
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // List positions are looked up with getAtMemberAt, search positions with
                // getFriendAt; both go through onMemberClicked.
                AtView.this.onMemberClicked(AtView.this.memberList.getAtMemberAt(position));
            }
        });

        this.searchAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                AtView.this.onMemberClicked(AtView.this.memberList.getFriendAt(position));
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                // 无
            }
        });

        // When check is true the selection is refused with a toast; otherwise the item's isAll
        // flag is flipped and both adapters are refreshed for that key.
        this.atActivity.anchorPopupDialog(new BaseActivityWithSelection.SelectionFilter()
        {
            @Override
            public boolean allowSelect(ImageViewData data, boolean selected, boolean check)
            {
                if (check)
                {
                    AtView.this.atActivity.showToast(AtView.this.atActivity.getStringRes(R.string.select_more_member));
                    return false;
                }

                String targetKey = data.getKey();
                // The cast throws ClassCastException for any ImageViewData that is not a
                // MentionViewData.
                MentionViewData mvd = (MentionViewData)data;
                mvd.setAll(!mvd.isAll());
                AtView.this.memberAdapter.postNameLookup(targetKey);
                AtView.this.searchAdapter.sendMessage(targetKey);
                return true;
            }
        });

        this.atActivity.addNavigationItem(new BaseActivityWithSelection.SelectionListener()
        {
            // 无
        });

        // 确定
        this.atActivity.setConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mode 2 starts a conference with the selection; every other mode confirms the
                // selection with no single member.
                if(mode == 2)
                {
                    AtView.this.mentionSelected();
                }
                else
                {
                    AtView.this.memberList.confirmSelection(atActivity, null);
                }
            }
        });

        // 搜索
        this.atActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener()
        {
            @Override
            public void onSearchTextChanged(CharSequence text, int i, int i1, int i2)
            {
                String target = text.toString();
                // Clearing the text drops the request key and shows results again instead of
                // sending an empty key.
                if(TextUtils.isEmpty(target))
                {
                    AtView.this.memberList.clearRequestKey();
                    AtView.this.atActivity.showSearchResults();
                }
                else
                {
                    AtView.this.memberList.sendRequestKey(atActivity, target);
                }
            }

            @Override
            public void onSearchReset()
            {
                AtView.this.memberList.clearRequestKey();
                AtView.this.atActivity.updateSearchResults(false);
            }
        });

        this.atActivity.setSearchModeListener(new BaseActivityWithSearchToolbar.SearchModeListener()
        {
            @Override
            public void onSearchModeChanged(boolean isSearchMode)
            {
                if (AtView.this.sideBar == null)
                {
                    return;
                }

                // The side bar is hidden during search; after leaving, its visibility is refreshed
                // 100 ms later, and the null check covers a destroy within that delay.
                if (isSearchMode)
                {
                    AtView.this.sideBar.setVisibility(View.GONE);
                }
                else
                {
                    AtView.this.atActivity.postDelayedOnView(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (AtView.this.sideBar != null)
                            {
                                AtView.this.sideBar.refreshVisibility();
                            }
                        }
                    }, 100);
                }
            }
        });
        this.memberList.setLetterListener(new AtFunctionFG.LetterListener()
        {
            @Override
            public void onLettersChanged(ArrayList<Character> letters)
            {
                AtView.this.sideBar.setShowLetters(letters);
                // An empty letter set hides the bar with INVISIBLE, keeping its layout space.
                AtView.this.sideBar.setVisibility(letters.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        this.sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener()
        {
            @Override
            public void onTouchingLetterChanged(char c)
            {
                int position = AtView.this.memberAdapter.getPositionForSection(c);
                // -1 means no section for that letter, so the list is not moved.
                if (position != -1)
                {
                    AtView.this.listView.setSelection(position);
                }
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (AtView.this.memberAdapter != null)
                {
                    // Idle, or a fling while the last item is visible, turns fetching on and
                    // refreshes the adapter; touch scrolling or a fling elsewhere turns it off.
                    // E.g. FLING with scrollLocked false gives disable false, so
                    // setFetchDisabled(true) and no refresh.
                    boolean disable = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && AtView.this.scrollLocked) || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    AtView.this.memberAdapter.setFetchDisabled(!disable);
                    Logger2.info("AtView, scrollState=" + scrollState + ", locked=" + AtView.this.scrollLocked);
                    if (disable)
                    {
                        AtView.this.memberAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Reaching the end enables fetching at once; the totalItemCount check keeps an
                // empty list from counting as scrolled to the end.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    AtView.this.memberAdapter.setFetchDisabled(false);
                    AtView.this.scrollLocked = true;
                }
                else
                {
                    AtView.this.scrollLocked = false;
                }

                int section = AtView.this.memberAdapter.getSectionForPosition(firstVisibleItem);
                // Set to the next position only when the next item begins a different section; -1
                // otherwise, including on the last item.
                int nextSecPosition = (firstVisibleItem + 1 < totalItemCount && AtView.this.memberAdapter.getSectionForPosition(firstVisibleItem + 1) != section) ? firstVisibleItem + 1 : -1;
                // On a new first item, or at the top, the header margin goes back to 0 and its
                // letter is updated from the section.
                if (firstVisibleItem != AtView.this.lastFirstVisible || firstVisibleItem == 0)
                {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) AtView.this.topLayout.getLayoutParams();
                    params.topMargin = 0;
                    AtView.this.topLayout.setLayoutParams(params);
                    char c = (char) section;
                    // The '@' section, or no mention members, hides the header.
                    if (c != '@' && AtView.this.memberList.getAtMemberCount() >= 1)
                    {
                        AtView.this.topLayout.setVisibility(View.VISIBLE);
                        AtView.this.topCharView.setText(String.valueOf(c));
                    }
                    else
                    {
                        AtView.this.topLayout.setVisibility(View.GONE);
                    }
                }

                // 下一分组标题把顶部字母栏向上推
                if (nextSecPosition == firstVisibleItem + 1)
                {
                    View childView = view.getChildAt(0);
                    if (childView != null)
                    {
                        int titleHeight = AtView.this.topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) AtView.this.topLayout.getLayoutParams();
                        // The next section's title pushes the header up by the overlap: header
                        // height 40 and child bottom 25 give a topMargin of -15; once bottom is at
                        // least the height the margin returns to 0.
                        if (bottom < titleHeight)
                        {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            AtView.this.topLayout.setLayoutParams(params);
                        }
                        else if (params.topMargin != 0)
                        {
                            params.topMargin = 0;
                            AtView.this.topLayout.setLayoutParams(params);
                        }
                    }
                }
                AtView.this.lastFirstVisible = firstVisibleItem;
            }
        });
    }

    private void mentionSelected()
    {
        // Nothing happens with an empty selection, not even the network check.
        if(this.memberList.getSelectedMembers().size() < 1)
        {
            return ;
        }

        ArrayList<String> atRTVList = new ArrayList<>();
        // State 0 blocks the conference with a toast; any other state proceeds.
        if(this.atActivity.getMainApp().getNetworkState().getState() == 0)
        {
            this.atActivity.showToast(this.atActivity.getStringRes(R.string.net_error_can_not_use_rtv));
            return;
        }
        // Keys are collected in the selection map's value order.
        for(MentionViewData mention : this.memberList.getSelectedMembers().values())
        {
            atRTVList.add(mention.getKey());
        }
        ActivitySwitcher.openRTVConferenceWithList(atActivity, atRTVList);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Mode 2 always opens in expanded selection, resetting any search when it switches.
        if(this.mode == 2 && !this.memberList.isExpanded())
        {
            this.memberList.toggleExpanded();
            this.atActivity.resetSearch();
        }
        this.atActivity.setSecondTitleVisible(this.memberList.isExpanded());

        // Members are requested and the loading dialog shown only while visible; the dialog stays
        // until a matching subCMD 36 reply.
        if (this.isVisibleState())
        {
            this.memberList.requestAtMembers(this.atActivity);
            this.showLoading(true);
        }
    }

    private void showLoading(boolean isShow)
    {
        if (isShow)
        {
            if (this.loadingDialog == null)
            {
                this.loadingDialog = new LoadingDialog(this.atActivity);
            }

            // A dialog already showing is left as is, so repeated onShow calls do not stack.
            if (!this.loadingDialog.isShowing())
            {
                // The dialog times out after 60,000 ms; on timeout a network toast is shown only
                // when the state is 0.
                this.loadingDialog.show(this.atActivity.getStringRes(R.string.company_contacts_loading), 60 * 1000, new LoadingDialog.LoadingDialogCallback()
                {
                    @Override
                    public boolean onTimeout()
                    {
                        if (AtView.this.atActivity.getMainApp().getNetworkState().getState() == 0)
                        {
                            AtView.this.atActivity.showToast(AtView.this.atActivity.getStringRes(R.string.net_error_please_check));
                        }

                        return true;
                    }
                });
            }
        }
        else
        {
            if (this.loadingDialog != null && this.loadingDialog.isShowing())
            {
                this.loadingDialog.dismiss();
            }
        }
    } // end of method showLoading

    /**
     * Forwards the hash key and filter mode; incoming replies are checked against them with
     * isHashKey.
     */
    public void setFilter(String hashKey, int filterMode)
    {
        this.memberList.setHashKey(hashKey, filterMode);
    }

    public void setSelectable(boolean selectable)
    {
        this.memberList.setAtAll(selectable);
    }

    /**
     * Only stores the mode; it takes effect where it is read later, so it should be set before
     * onCreateView.
     */
    public void createPage(int mode)
    {
        this.mode = mode;
    }

    private void onMemberClicked(MentionViewData mvd)
    {

        // Items with no key are ignored.
        if (mvd != null && !TextUtils.isEmpty(mvd.getKey()))
        {
            // Outside expanded mode a tap confirms that one member at once.
            if(!this.memberList.isExpanded()) // 单选
            {
                this.memberList.confirmSelection(this.atActivity, mvd);
            }
            else
            {
                // Items with index 5 cannot be toggled in expanded mode.
                if (mvd.getIndex() != 5)
                {
                    // A member whose isAll flag is off is added, one whose flag is on is removed.
                    this.toggleMember(mvd, !mvd.isAll());
                }
            }
        }
    }

    private void toggleMember(MentionViewData mvd, boolean isAdd)
    {
        // The limits apply only to adding in mode 2: an item whose index equals the enterprise
        // data index is skipped, and at 8 selected a toast blocks the ninth.
        if(isAdd && this.mode == 2)
        {
            if(mvd.getIndex() == this.atActivity.getMainApp().getEnterpriseData().getIndex())
            {
                return;
            }
            if(memberList.getSelectedMembers().size() == 8)
            {
                this.activity.showToast(this.activity.getStringRes(R.string.max_select) + "8" + this.activity.getStringRes(R.string.ge));
                return;
            }
        }
        this.atActivity.toggleItem(mvd);
    }

    @Override
    public void onDestroyState()
    {
        this.atActivity = null;
        // showLoading(false) does not read atActivity, so dismissing after nulling it still works.
        if (this.loadingDialog != null)
        {
            this.showLoading(false);
            this.loadingDialog = null;
        }

        this.listView = null;
        this.sideBar = null;
        this.topLayout = null;
        this.topCharView = null;
        // Resetting the scroll fields makes the next onScroll after a rebuild redraw the header.
        this.scrollLocked = false;
        this.lastFirstVisible = -1;
        // Each adapter and the list are released before being dropped; a second call finds them
        // null and skips this.
        if (this.memberAdapter != null)
        {
            this.memberAdapter.release();
            this.memberAdapter = null;
        }
        if (this.searchAdapter != null)
        {
            this.searchAdapter.release();
            this.searchAdapter = null;
        }
        if (this.memberList != null)
        {
            this.memberList.reset();
            this.memberList = null;
        }

        super.onDestroyState();
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerListener(11, new ListenerDispatcher.ListenerCallback()
        {
            @Override
            public void onMessage(Message msg)
            {
                ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
                switch(pm.getSubCMD())
                {
                    case 36:

                        // Replies for another chat's hash key are ignored.
                        if (!AtView.this.memberList.isHashKey(pm.getType(), pm.getOption()))
                        {
                            return;
                        }

                        int total = pm.getTotal();
                        int capacity = pm.getCapacity();
                        // A reply with no members in total or capacity leaves the loading dialog
                        // up until another reply or the timeout.
                        if (total + capacity < 1)
                        {
                            return;
                        }

                        AtView.this.showLoading(false);

                        // Mode 2 hides menu item 1 (the mode toggle); other modes enable it once
                        // members have loaded.
                        if(AtView.this.mode == 2)
                        {
                            AtView.this.atActivity.getOptionsMenuHelper().setItemVisible(1, false);
                        }
                        else
                        {
                            AtView.this.atActivity.getOptionsMenuHelper().setItemEnabled(1, true);
                        }
                        break;
                }
            }
        });
    }
}
