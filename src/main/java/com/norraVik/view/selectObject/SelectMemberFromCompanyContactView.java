/*
 * Lets the user pick members from a company contact directory, drawing rows, selection state and a
 * drill-down history of eids from a SelectMemberFG. create hands that object to the view before
 * attachActivity, which wires it to the activity and builds the adapter. onCreateView then binds
 * the widgets and listeners. onShow shows loaded data or requests it under key 3 behind a loading
 * dialog, which a group message reporting the contact count later replaces. Once the history holds
 * two or more eids, clicking the title opens a dialog for jumping between them. Scrolling
 * throttles the adapter's busy flag and slides a pinned section header.
 */
package com.norraVik.view.selectObject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.adapter.selectMember.CompanyContactAdapter;
import com.norraVik.core.MainApp;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.KeyValueList;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.GroupProtocolMsg;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarSource;
import com.norraVik.viewData.ContactData;
import com.norraVik.widget.bar.SideBar;
import com.norraVik.widget.callback.DataChangeListener;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.newDialog.NewDialog;

import java.util.LinkedList;

public class SelectMemberFromCompanyContactView extends BaseView {
    private SelectMemberActivity activity;
    private SelectMemberFG selectMemberFG = null;
    private CompanyContactAdapter adapter;
    private ListView listView = null;
    private View fragmentView = null;
    private SideBar sideBar;
    private RelativeLayout hintLayout = null;
    /**
     * Set by onScroll while the last row is visible. onScrollStateChanged reads it so that a fling
     * at the end of the list counts as settled.
     */
    private boolean scrollLocked = false;
    private LinearLayout topLayout;
    private TextView topChar;
    /**
     * Starts at -1 so the first onScroll call always resets the pinned header's margin and letter.
     */
    private int lastFirstVisibleItem = -1;
    private LoadingDialog loadingDialog = null;
    private NewDialog selectDialog = null;

    public SelectMemberFromCompanyContactView() {
        super();
        setResID(R.layout.create_disgroup_from_company_contacts);
    }

    /**
     * selectMemberFG must be assigned before attachActivity runs, because attachActivity calls
     * setters on it and passes it to the adapter constructor.
     */
    public static SelectMemberFromCompanyContactView create(BaseActivity activity, SelectMemberFG selectMemberFG) {
        SelectMemberFromCompanyContactView result = new SelectMemberFromCompanyContactView();
        result.selectMemberFG = selectMemberFG;
        result.attachActivity(activity);
        return result;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException for any BaseActivity that is not a
        // SelectMemberActivity.
        this.activity = (SelectMemberActivity) activity;
        final MainApp app = this.activity.getMainApp();
        this.selectMemberFG.setMainApp(app);
        this.selectMemberFG.setActivity(this.activity);
        adapter = new CompanyContactAdapter(this.activity, this.selectMemberFG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);

        this.listView = (ListView) rootView.findViewById(R.id.lv_company_contacts);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        fragmentView = rootView.findViewById(R.id.fragment);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_layout);
        topChar = (TextView) rootView.findViewById(R.id.top_char);

        // 根据是否有选人范围限制，显示文字提示
        ContactData contactData = this.activity.getMainApp().getContactData();
        int selectScope = this.selectMemberFG.getSelectScope();
        // The limit hint appears only when contact data exists and the scope's limit is exactly 0.
        // If the contact data is null, the hint is hidden.
        if (contactData != null && contactData.getSelectLimit(selectScope) == 0) {
            rootView.findViewById(R.id.tv_limit_of_some).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_limit_of_some).setVisibility(View.GONE);
        }

        sideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        // The side bar stays hidden until updateVisibility(true) confirms there are contacts to
        // index.
        sideBar.setVisibility(View.INVISIBLE);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);

        listView.setAdapter(adapter);
        adapter.setListView(this.listView);

        // Runs last because the listeners use listView, sideBar, topLayout and topChar, which are
        // looked up above.
        setupListeners();
        return rootView;
    }

    /**
     * With fewer than two history entries the arrow is hidden and isUp is ignored. Otherwise isUp
     * chooses the up icon (dialog open) or the down icon.
     */
    private void updateArrowIcon(boolean isUp) {
        if (this.selectMemberFG.getHistoryEidCount() < 2) {
            this.activity.setTitleArrowVisible(false);
        } else {
            this.activity.setTitleArrowIcon(isUp ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
        }
    }

    /**
     * Also resets the arrow to down. At one history entry or none, the title comes from the select
     * handler; deeper levels show the current level's title.
     */
    private void refreshTitle() {
        updateArrowIcon(false);
        if (this.selectMemberFG.getHistoryEidCount() < 2) {
            this.activity.setTitleText(this.selectMemberFG.getSelectHandler().getSelectMemberTitle());
        } else {
            this.activity.setTitleText(this.selectMemberFG.getCurrentTitle());
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Loaded data is shown at once. Otherwise the request and the loading dialog wait for the
        // message handler's updateVisibility call.
        if (this.selectMemberFG.isLoaded()) {
            updateVisibility(this.selectMemberFG.getContactCount() > 0);
            adapter.notifyDataSetChanged();
        } else {
            this.selectMemberFG.requestData(activity, 3);
            showLoading(true);
        }
        refreshTitle();
    }

    private void refreshContacts() {
        if (!this.selectMemberFG.isLoaded()) {
            this.selectMemberFG.requestData(activity, 3);
            // Hides the empty-list hint so it does not show through while loading.
            hintLayout.setVisibility(View.GONE);
            showLoading(true);
        } else {
            updateVisibility(this.selectMemberFG.getContactCount() > 0);
        }
    }

    @Override
    public boolean isMemberSelectable(int memberType) {
        return this.selectMemberFG.isSelectable(memberType);
    }

    /**
     * The dialog's value is passed to switchHistory as the eid. A true result means the contacts
     * must be reloaded or redisplayed. The title is refreshed whatever the result.
     */
    private void onMemberSelected(int eid) {
        if (this.selectMemberFG.switchHistory(activity, eid)) {
            refreshContacts();
        }
        refreshTitle();
    }

    private void setupListeners() {
        registerDataListener();
        this.activity.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectMemberFG.ViewType viewType = SelectMemberFromCompanyContactView.this.selectMemberFG.getViewType();
                // The history dialog opens only in the company-contact view with at least two
                // history eids. Other clicks do nothing.
                if (viewType == SelectMemberFG.ViewType.COMPANY_CONTACT && selectMemberFG.getHistoryEidCount() >= 2) {
                    LinkedList<Integer> hisEIDList = selectMemberFG.getHistoryEidList();
                    KeyValueList<Integer, String> hisEIDMemNames = new KeyValueList<>();
                    KeyValueList<Integer, Integer> selectEIDMap = new KeyValueList<>();
                    // Builds two lists keyed by the same eid: the display name, and 1 or 0 for
                    // whether the activity already has that member selected.
                    for (int eid : hisEIDList) {
                        hisEIDMemNames.put(eid, selectMemberFG.getMemberName(eid));
                        selectEIDMap.put(eid, activity.isMemberSelected(eid) ? 1 : 0);
                    }

                    selectDialog = new NewDialog.Builder(activity)
                            .setSelectType(2)
                            .setItems(hisEIDMemNames, selectEIDMap)
                            .setOnItemSelectListener(new NewDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelect(int position) {
                                    onMemberSelected(position);
                                }
                            })
                            .setOnItemConfirmListener(new NewDialog.OnItemConfirmListener() {
                                @Override
                                public void onItemConfirm(int position) {
                                    onMemberSelected(position);
                                    // Confirming also dismisses the dialog, while a plain select
                                    // leaves it open so the user can keep moving through the
                                    // history.
                                    selectDialog.dismiss();
                                }
                            })
                            .build();

                    selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Restores the down arrow when the dialog is cancelled.
                            updateArrowIcon(false);
                        }
                    });

                    activity.setCurrentDialog(selectDialog);
                    // The up arrow marks the dialog as open until cancel or refreshTitle resets
                    // it.
                    updateArrowIcon(true);
                    selectDialog.show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Uses the same key 3 as requestData and the listener. Only the toggled row is
                // redrawn, found by its hash key.
                AvatarSource avatarSource = selectMemberFG.getItem(3, position);
                selectMemberFG.toggleSelect(activity, avatarSource);
                adapter.refreshItem(avatarSource.getHashKey());
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(char s) {
                int position = adapter.getPositionForSection(s);
                // -1 means no row starts with that letter, so the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (adapter != null) {
                    // Busy is false when idle, or when flinging while the end is reached. For
                    // example, FLING with scrollLocked true gives false. Touch scrolling, or a
                    // fling short of the end, gives true.
                    boolean loadImage = (scrollState == SCROLL_STATE_FLING && scrollLocked) || scrollState == SCROLL_STATE_IDLE ? false : true;
                    adapter.setBusy(loadImage);
                    Logger2.debug("selectMember", "scrollState=" + scrollState + ", locked=" + scrollLocked);

                    if (loadImage == false) {
                        // Once not busy, all rows are redrawn so their images can load.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 40, 10 visible, 50 total gives 40 + 10 = 50, so the end
                // is reached, busy is cleared and the lock is set. A total of 0 never locks.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    adapter.setBusy(false);
                    scrollLocked = true;
                } else {
                    scrollLocked = false;
                }

                // The section value is a character code, which is cast to char for the header
                // letter.
                int currentSection = adapter.getSectionForPosition(firstVisibleItem);
                // This is firstVisibleItem + 1 only when the next row starts a different section;
                // otherwise it is -1.
                int nextSectionPosition = (firstVisibleItem + 1 < totalItemCount && adapter.getSectionForPosition(firstVisibleItem + 1) != currentSection) ? firstVisibleItem + 1 : -1;
                // Resets the header to its resting place whenever the top row changes, and always
                // at row 0.
                if (firstVisibleItem != lastFirstVisibleItem || firstVisibleItem == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topChar.setText(String.valueOf((char) currentSection));
                }
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        // Pushes the header up as the next section arrives. With a header 40 px
                        // high and the first row's bottom at 25, topMargin becomes -15.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else {
                            // Skips the layout request when the margin is already 0.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    private void registerDataListener() {
        // The key "3" matches the 3 used for requestData and getItem.
        String socketId = String.valueOf(3);
        selectMemberFG.registerListener(socketId, new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isSession) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int nId, int nError, String errorInfo) {
                // errorInfo is passed to refreshItem as the key of the row to redraw.
                adapter.refreshItem(errorInfo);
            }
        });
    }

    /**
     * The dialog is created lazily and reused. A request to show does nothing while it is already
     * showing.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
            }

            if (!loadingDialog.isShowing()) {
                // After 60 * 1000 ms with no dismissal, the activity's onLoadTimeout runs and the
                // callback returns true.
                loadingDialog.showLoading(activity.getStringRes(R.string.company_contacts_loading), 60 * 1000, null, new LoadingDialog.LoadingDialogCallback() {
                    @Override
                    public boolean onTimeout() {
                        activity.onLoadTimeout();
                        return true;
                    }
                });
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void updateVisibility(boolean visible) {
        // Any decision about visibility ends loading first, so the dialog is always dismissed
        // here.
        showLoading(false);
        if (visible) {
            this.fragmentView.setVisibility(View.VISIBLE);
            this.hintLayout.setVisibility(View.GONE);
            this.sideBar.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.VISIBLE);
        } else {
            // An empty list hides the contacts, side bar and header and shows the empty-list hint.
            this.fragmentView.setVisibility(View.GONE);
            this.hintLayout.setVisibility(View.VISIBLE);
            this.sideBar.setVisibility(View.INVISIBLE);
            this.topLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Handler 11 carries group protocol messages. Only sub-command 15, which brings the
        // contact count, switches the screen between the list and the empty hint.
        registerHandler(11, new MessageCenter.MessageCallback() {
            @Override
            public void handleMessage(Message msg) {

                GroupProtocolMsg groupProtocolMsg = GroupProtocolMsg.parse(msg.getData());
                int subCMD = groupProtocolMsg.getSubCMD();
                switch (subCMD) {
                    case 15:
                        int contactsSize = groupProtocolMsg.getContactsSize();
                        updateVisibility(contactsSize > 0);
                        break;
                }
            }
        });

    }

    @Override
    public void dispose() {
        // Releases the adapter and the history dialog and dismisses any loading dialog. Fields are
        // nulled so repeated calls skip the released objects.
        super.dispose();
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }

        if (selectDialog != null) {
            selectDialog.release();
            selectDialog = null;
        }

        showLoading(false);
        loadingDialog = null;

        this.activity = null;
    }
}
