/*
 * Shows one staff member's statistics for a chosen time range: avatar and name, target, contract
 * and payment amounts with progress bars, visit count, customer count and target completion.
 * createPage sets the staff on the avatar data and the filter. When the view shows, onShow
 * requests the statistics (sub-command 19) and the staff's item data. Listener 47 replies are
 * cached per time type in staffDetails and drawn when they match the filter's time, and listener 2
 * replies fill the header. The time menu works through selectedOptions, and confirming a changed
 * time always sends a fresh request.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.ExcellentStaffDetailFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMExcellentStaff;
import com.norraVik.objects.crm.CRMExcellentStaffDetail;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CustomProgressBar;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout;
import com.norraVik.widget.menu.expandmenu.ExpandMenuLayout.ExpandMenuLayoutBuilder;

import java.util.LinkedList;

@ViewLayoutId(R.layout.act_excellent_staff_detail)
public class ExcellentStaffDetailView extends BaseView implements BaseActivityWithRightFilter.FilterConfirmCallback {
    private TextView filterView;
    private TextView titleView;

    private ImageView avatarView;
    private TextView nameView;

    private TextView targetAmountView;
    private TextView contractAmountView;
    private TextView paymentAmountView;
    private CustomProgressBar targetBar;
    private CustomProgressBar contractBar;
    private CustomProgressBar paymentBar;

    private TextView followRecordView;
    private TextView clientCountView;
    private TextView completionView;

    /**
     * Avatar data for the staff shown; it is null until createPage runs, and both reply handlers
     * ignore messages while it is null.
     */
    private AvatarViewData staffData;
    /**
     * Details keyed by time type (1, 2 or 3); filled only from sub-command 19 replies through
     * cacheDetail.
     */
    private SparseArray<CRMExcellentStaff> staffDetails;
    private ExcellentStaffDetailFilter filter;

    private ExpandMenuLayout filterMenu = null;
    private HashList<Integer, String> timeOptions;
    /**
     * Shared with filterMenu; key 2 holds the chosen time.
     */
    private HashList<Integer, LinkedList<Integer>> selectedOptions = null;

    public static ExcellentStaffDetailView newInstance(BaseActivity activity) {
        ExcellentStaffDetailView instance = new ExcellentStaffDetailView();
        instance.attachActivity(activity);
        return instance;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        // The filter is built here, so it exists as soon as newInstance returns and createPage can
        // set the staff id on it.
        filter = new ExcellentStaffDetailFilter();
        filter.setEnterpriseId(this.activity.getMainApp().getCrmManager().getSelectedId());
        // 3 = this month
        filter.setSelectTime(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        filterView = (TextView) rootView.findViewById(R.id.tvFilter);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        avatarView = (ImageView) rootView.findViewById(R.id.ivHead);
        targetAmountView = (TextView) rootView.findViewById(R.id.tvTargetAmountDetail);
        contractAmountView = (TextView) rootView.findViewById(R.id.tvContractAmountDetail);
        paymentAmountView = (TextView) rootView.findViewById(R.id.tvPaymentAmountDetail);
        targetBar = (CustomProgressBar) rootView.findViewById(R.id.cpTargetAmountBar);
        contractBar = (CustomProgressBar) rootView.findViewById(R.id.cpContractAmountBar);
        paymentBar = (CustomProgressBar) rootView.findViewById(R.id.cpPaymentAmountBar);
        followRecordView = (TextView) rootView.findViewById(R.id.tvFollowRecordDetail);
        clientCountView = (TextView) rootView.findViewById(R.id.tvClientCountDetail);
        completionView = (TextView) rootView.findViewById(R.id.tvTargetCompletionDetail);

        staffDetails = new SparseArray<>();

        initFilterMenu();
        bindListeners();

        return rootView;
    }

    /**
     * Sets up the page for a user. New avatar data (level 99 when it is the current user, 0
     * otherwise) and the filter's staff id are set only when the id differs from the one already
     * shown, so repeating the same id keeps the existing data. When enterprise data is missing,
     * the comparison id is -1.
     */
    public void createPage(int userId) {
        Logger2.wtf("crm~", "ExcellentStaffDetailView,setUserId, " + userId);
        if (staffData == null || staffData.getIndex() != userId) {
            UserViewData curr = activity.getMainApp().getEnterpriseData();
            int id = -1;
            if (curr != null) {
                id = curr.getIndex();
            }
            staffData = new AvatarViewData(id == userId ? 99 : 0, userId);
            filter.setStaffId(userId);
        }
    }

    private void initFilterMenu() {
        selectedOptions = new HashList<>();
        // menu key 2 = time range
        filterMenu = new ExpandMenuLayoutBuilder()
                .setItemTextSize(12)
                .setTitleTextSize(14)
                .setRowSpacing(R.dimen.crm_business_filter_margin_dp)
                .setItemSpacing(R.dimen.crm_business_filter_item_height_dp)
                .setItemHeight(R.dimen.crm_statistics_item_margin_top_bottom)
                .addItem(2, 3, activity.getStringRes(R.string.time_dimen),
                        getTimeOptions())
                .setSelectedIdsByType(selectedOptions)
                .build(activity);
    }

    @Override
    public boolean onKeyEvent(int key) {
        return filter.getEnterpriseId() == key;
    }

    /**
     * Ids 3, 2 and 1 are the values canConfirm passes to setSelectTime.
     */
    private HashList<Integer, String> getTimeOptions() {
        if (timeOptions != null) {
            return timeOptions;
        }

        timeOptions = new HashList<>();
        timeOptions.append(3, activity.getString(R.string.this_month));
        timeOptions.append(2, activity.getString(R.string.this_season));
        timeOptions.append(1, activity.getString(R.string.this_year));

        return timeOptions;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;
            case R.id.item_first:
                ((BaseActivityWithRightFilter) activity).enterSearch();
                break;
            default:
                break;
        }
        return true;
    }

    private void bindListeners() {
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the filter's current time under menu key 2 before the menu opens.
                BaseActivityWithRightFilter.addItemToListMap(selectedOptions, 2, filter.getSelectTime());
                ((BaseActivityWithRightFilter) activity).openFilterDefault(filterMenu, ExcellentStaffDetailView.this);
            }
        });
    }

    @Override
    public boolean canConfirm() {
        LinkedList<Integer> times = selectedOptions.get(2);
        Integer time = null;
        if (times != null && times.size() > 0) {
            time = times.getFirst();
        }

        if (time == null) {
            activity.showToastRes(R.string.select_time_please);
            return false;
        }

        Logger2.wtf("crm~", "ExcellentStaffDetailView,confirmMenu, " + filter.getSelectTime() + " , " + time);
        if (filter.setSelectTime(time)) {
            updateStatistics(true);
        }

        return true;
    }

    /**
     * With localForce false and a cached detail for the filter's time, draws that detail.
     * Otherwise it sends sub-command 19 with the filter, and the reply handler calls back with
     * localForce false to draw the result.
     */
    private void updateStatistics(boolean localForce) {
        int selectTime = filter.getSelectTime();
        CRMExcellentStaff cache = staffDetails.get(selectTime);
        if (cache != null && !localForce) {
            CRMExcellentStaffDetail detail = cache.getStaffDetail();
            followRecordView.setText(String.valueOf(detail.getVisitCount()));
            clientCountView.setText(String.valueOf(detail.getCustomCount()));
            completionView.setText(detail.getTargetFinishedPercent());

            // s_yuan is used as a format string that takes the amount as text.
            String money = activity.getStringRes(R.string.s_yuan);
            targetAmountView.setText(String.format(money, String.valueOf(detail.getTargetMoney())));
            contractAmountView.setText(String.format(money, String.valueOf(detail.getContractMoney())));
            paymentAmountView.setText(String.format(money, String.valueOf(detail.getReturnMoney())));

            // Bars are scaled against the target: the target bar is full and the others show their
            // share. For example, target 200, contract 150 and payment 50 give 0.75 and 0.25.
            // getTargetMoneyWithoutZero is the divisor here, while the text uses getTargetMoney.
            int target = detail.getTargetMoneyWithoutZero();
            int contract = detail.getContractMoney();
            int payment = detail.getReturnMoney();
            targetBar.setPercent(1F);
            contractBar.setPercent(contract * 1F / target);
            paymentBar.setPercent(payment * 1F / target);
        } else {
            CRMFilterMessage msg = CRMFilterMessage.create(19);
            Logger2.wtf("crm~","ExcellentStaffDetailView,updateViewData, "+filter.toJsonString());
            msg.setSerializable(ExcellentStaffDetailFilter.class.getSimpleName(), filter);
            activity.sendMessage(msg);
        }
    }

    /**
     * Draws the avatar and the name from staffData; called after each matching listener 2 reply.
     */
    private void refreshHeader() {
        staffData.loadInto(activity, avatarView);
        nameView.setText(staffData.getDisplayTitle());
    }

    @Override
    public void onShow() {
        if (isVisibleState()) {
            updateStatistics(true);
            activity.sendMessage(ItemListMessage.createWithTextFlag(5, staffData.getKey(), true));
        }
    }

    /**
     * Stores a detail under its time type, creating the holder with the current staff's index on
     * first use; a later detail for the same time replaces the earlier one.
     */
    private void cacheDetail(int selectTime, CRMExcellentStaffDetail detail) {
        CRMExcellentStaff cache = staffDetails.get(selectTime);
        if (cache == null) {
            cache = new CRMExcellentStaff(staffData.getIndex(), selectTime);
            staffDetails.put(selectTime, cache);
        }

        cache.setStaffDetail(detail);
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage recvMsg = CRMFilterMessage.fromBundle(msg.getData());

                switch (recvMsg.getSubCMD()) {
                    case 19:
                        // Details for any staff other than the one shown are ignored. A matching
                        // detail is cached whatever its time, but drawn only when its time matches
                        // the filter's.
                        if (staffData != null) {
                            CRMExcellentStaffDetail detail = (CRMExcellentStaffDetail) recvMsg.getSerializable(CRMExcellentStaffDetail.class.getSimpleName());
                            if (detail.getId() == staffData.getIndex()) {
                                cacheDetail(detail.getTimeType(), detail);
                                if (filter.getSelectTime() == detail.getTimeType()) {
                                    updateStatistics(false);
                                }
                            }
                        }
                        break;
                }
            }
        });

        registerListener(2, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ItemListMessage recvMsg = ItemListMessage.fromBundle(msg.getData());
                // Updates the header only for the entry whose id, read through getMeasureHeight,
                // equals the shown staff.
                if (staffData != null && recvMsg.getSubCMD() == 3) {
                    int count = recvMsg.getCount();
                    for (int i = 0; i < count; i++) {
                        if (staffData.getIndex() == recvMsg.getMeasureHeight(i)) {
                            staffData.setTitle(recvMsg.getTitle(i));
                            staffData.setFilePath(recvMsg.getThumbnail(i));
                            staffData.setThumbPath(recvMsg.getAuthor(i));
                            staffData.setPaused(true);

                            // When the reply is flagged, a row whose cell value equals the
                            // filter's enterprise id supplies the custom text; if several rows
                            // match, the last one wins.
                            if (recvMsg.isEnabled()) {
                                int rowCount = recvMsg.getRowCount(i);
                                for (int j = 0; j < rowCount; j++) {
                                    if (recvMsg.getCellValue(i, j) == filter.getEnterpriseId()) {
                                        staffData.setCustomText(recvMsg.getCellNote(i, j));
                                    }
                                }
                            }

                            refreshHeader();
                        }
                    }
                }
            }
        });
    }
}
