/*
 * Lets the user pick up to 8 conference members and start a real-time voice conference with them.
 * attachActivity loads the member list from the conference manager, removes one entry and builds
 * the adapter, so it has to run before onCreateView. Row taps, row checkboxes and the select-all
 * header all go through the limit checks and setMemberSelected, which edit selectedNames.
 * refreshDoneButton then shows the size of that list on the first head-menu item. The done item
 * hands the selected keys to the conference screen once the network and enter-type checks pass.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectConfRecordMemberActivity;
import com.norraVik.adapter.ConfRecordMemberAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.objmgr.list.ConferenceManager;
import com.norraVik.widget.AtMemberItemView;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SelectConfRecordMemberView extends BaseView {
    /**
     * The same activity the base class holds, cast so its head menu, toasts and app objects can be
     * reached.
     */
    private SelectConfRecordMemberActivity memberActivity;
    private PullToRefreshListView pullRefreshList = null;
    private ConfRecordMemberAdapter adapter = null;
    private ListView contentList = null;
    private AtMemberItemView selectAllBar = null;
    /**
     * Keys of the chosen members. setMemberSelected keeps it free of duplicates, and each control
     * compares its size with memberCache to decide whether the select-all header is checked.
     */
    private List<String> selectedNames = null;
    /**
     * Members in display order, where getAt(i) maps list index i to a member key. The adapter
     * listener's position and the getAt index are used interchangeably.
     */
    private HashList<Integer, ViewCountItem> memberCache = null;

    /**
     * Holds the view returned by the base onCreateView, while the widgets are looked up through
     * the inherited rootView.
     */
    private View rootView2;

    public SelectConfRecordMemberView() {
        setLayoutResId(R.layout.at_page);
    }

    public static SelectConfRecordMemberView create(BaseActivity activity) {
        SelectConfRecordMemberView view = new SelectConfRecordMemberView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.memberActivity = (SelectConfRecordMemberActivity) activity;
        ConferenceManager conferenceManager = this.memberActivity.getMainApp().getConferenceManager();
        this.memberCache = conferenceManager.getConferenceDetails();
        // Removes the entry keyed by the enterprise data's index from the returned list, so that
        // member is not offered.
        this.memberCache.remove(Integer.valueOf(this.memberActivity.getMainApp().getEnterpriseData().getIndex()));
        this.selectedNames = conferenceManager.getConferenceIds();
        // The returned id list is emptied, so each attachActivity call starts with nothing
        // selected.
        this.selectedNames.clear();
        // The adapter receives the same list objects that this view edits below.
        this.adapter = new ConfRecordMemberAdapter(this.memberActivity, this.memberCache, this.selectedNames);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView2 = super.onCreateView(inflater, container, savedInstanceState);
        this.pullRefreshList = (PullToRefreshListView) this.rootView.findViewById(R.id.pullToRefreshListView);
        this.contentList = this.pullRefreshList.getRefreshableView();
        this.contentList.setAdapter(this.adapter);
        // The select-all bar is added as a list header, which shifts ListView positions away from
        // memberCache indices.
        this.selectAllBar = new AtMemberItemView(inflater);
        this.contentList.addHeaderView(this.selectAllBar.getView());
        this.selectAllBar.setCheckChangeListener(new OnCheckChangeListener() {
            @Override
            public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
                // Runs when the checkbox itself changes, and a refused select-all forces the box
                // back to unchecked. For example, with 9 members, checking it shows the limit
                // toast and the box reverts.
                if (SelectConfRecordMemberView.this.checkSelectAllLimit(isChecked)) {
                    SelectConfRecordMemberView.this.selectAllMembers(isChecked);
                    return;
                }
                SelectConfRecordMemberView.this.selectAllBar.setChecked(false);
            }
        });
        this.selectAllBar.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the bar row computes the new state first and applies it only when the
                // limit allows, so a refused tap leaves the box as it was.
                boolean z = !SelectConfRecordMemberView.this.selectAllBar.isChecked();
                if (SelectConfRecordMemberView.this.checkSelectAllLimit(z)) {
                    SelectConfRecordMemberView.this.selectAllBar.setChecked(z);
                    SelectConfRecordMemberView.this.selectAllMembers(z);
                }
            }
        });
        this.contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                boolean z = false;
                // two header rows precede the members
                String item_key_id = SelectConfRecordMemberView.this.memberCache.getAt(position - 2).getKey();
                // A tap toggles the member: a key already selected is removed, otherwise it is
                // added, subject to the cap of 8.
                boolean isSelect = !SelectConfRecordMemberView.this.selectedNames.contains(item_key_id);
                if (SelectConfRecordMemberView.this.checkSelectLimit(isSelect)) {
                    SelectConfRecordMemberView.this.setMemberSelected(item_key_id, isSelect);
                    SelectConfRecordMemberView.this.refreshDoneButton();
                    AtMemberItemView allBar = SelectConfRecordMemberView.this.selectAllBar;
                    // The header is checked only when every member is selected, for example 5 of
                    // 5.
                    if (SelectConfRecordMemberView.this.memberCache.size() == SelectConfRecordMemberView.this.selectedNames.size()) {
                        z = true;
                    }
                    allBar.setChecked(z);
                    // Redraws the rows after an accepted tap, whereas the checkbox path below
                    // redraws only when a change is refused.
                    SelectConfRecordMemberView.this.adapter.notifyDataSetChanged();
                }
            }
        });
        this.adapter.setOnMemberCheckListener(new ConfRecordMemberAdapter.OnMemberCheckListener() {
            @Override
            public void onCheckChanged(int position, boolean isChecked) {
                // Adapter positions index memberCache directly, without the header offset used for
                // list clicks.
                String item_key_id = SelectConfRecordMemberView.this.memberCache.getAt(position).getKey();
                if (SelectConfRecordMemberView.this.checkSelectLimit(isChecked)) {
                    SelectConfRecordMemberView.this.setMemberSelected(item_key_id, isChecked);
                    SelectConfRecordMemberView.this.refreshDoneButton();
                    SelectConfRecordMemberView.this.selectAllBar.setChecked(SelectConfRecordMemberView.this.memberCache.size() == SelectConfRecordMemberView.this.selectedNames.size());
                    return;
                }
                // When a check is refused, the rows are redrawn while selectedNames stays
                // unchanged.
                SelectConfRecordMemberView.this.adapter.notifyDataSetChanged();
            }
        });
        return this.rootView2;
    }

    private boolean checkSelectAllLimit(boolean isSelect) {
        // Deselecting all is always allowed. Selecting all is allowed only when the whole list
        // fits the cap, so 8 members pass and 9 are refused with a toast.
        if (!isSelect || this.memberCache.size() <= 8) {
            return true;
        }
        this.memberActivity.showFormattedToast(R.string.greater_than_max_member_size, Integer.valueOf(8));
        return false;
    }

    private boolean checkSelectLimit(boolean isSelect) {
        // A new selection is allowed only while fewer than 8 are chosen: with 7 selected the
        // eighth is accepted, and with 8 selected the ninth is refused. Deselecting is never
        // blocked.
        if (!isSelect || this.selectedNames.size() < 8) {
            return true;
        }
        this.memberActivity.showFormattedToast(R.string.greater_than_max_member_size, Integer.valueOf(8));
        return false;
    }

    private void selectAllMembers(boolean select) {
        // Applies the state to each member in turn; setMemberSelected skips keys already present,
        // so selecting all again adds no duplicates.
        for (int i = 0; i < this.memberCache.size(); i++) {
            String item_key_id = this.memberCache.getAt(i).getKey();
            setMemberSelected(item_key_id, select);
        }
        refreshDoneButton();
        this.adapter.notifyDataSetChanged();
    }

    private void setMemberSelected(String item_key_id, boolean select) {
        if (select) {
            // The contains check keeps each key at most once, which the size comparisons with
            // memberCache rely on.
            if (!this.selectedNames.contains(item_key_id)) {
                this.selectedNames.add(item_key_id);
                return;
            }
            return;
        }
        this.selectedNames.remove(item_key_id);
    }

    /**
     * Item 0 of the head menu shows the count, so three selected members give the done label
     * followed by "(3)". With none selected it shows the bare label and is disabled.
     */
    private void refreshDoneButton() {
        String title = this.activity.getString(R.string.done);
        if (this.selectedNames.isEmpty()) {
            this.memberActivity.getHeadMenu().setTextItem(0, title);
            this.memberActivity.getHeadMenu().setItemEnabled(0, false);
            return;
        }
        this.memberActivity.getHeadMenu().setTextItem(0, title + "(" + this.selectedNames.size() + ")");
        this.memberActivity.getHeadMenu().setItemEnabled(0, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.memberActivity.backAndRelease();
                break;
            case R.id.item_first:
                // Starting needs at least one selected member, a network state other than 0 and an
                // enter-type result of 0. A result of 2 shows the busy toast, and other results do
                // nothing.
                if (this.selectedNames.size() >= 1) {
                    if (this.memberActivity.getMainApp().getNetworkState().getState() != 0) {
                        switch (this.memberActivity.getMainApp().getRealTimeVoice().checkEnterType(this.memberActivity, null, 1)) {
                            case 0:
                                // The activity history is cleared before the conference screen
                                // opens with the selected keys.
                                this.memberActivity.clearActivityHistory();
                                ActivitySwitcher.openRTVConferenceWithList(this.memberActivity, this.selectedNames);
                                break;
                            case 2:
                                this.memberActivity.showToastRes(R.string.rtv_is_busy);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    this.memberActivity.showToastRes(R.string.net_error_can_not_use_rtv);
                    break;
                }
                this.memberActivity.showToastRes(R.string.metion_no_member);
                break;
        }
        // Every menu item is reported as handled, including unknown ids.
        return true;
    }
}
