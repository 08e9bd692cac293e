/*
 * Shows a CRM statistics dashboard for the selected enterprise over a chosen time range. It covers
 * sale and rebate amounts, customer additions and visits, delivery rows, business figures and a
 * staff ranking with avatars. On each onShow or range change, the view first redraws from a
 * per-range cache, then sends a sub-command 11 request; the reply is cached under its range and
 * drawn only if that range is still selected. Avatar data is created per staff member on demand
 * and requested by key, and an item-list reply fills it in and redraws the ranking. A privilege
 * update for the selected enterprise toggles the business block.
 */
package com.norraVik.view.crm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.activity.crm.CRMMainActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.crm.CRMExcellentStaff;
import com.norraVik.objects.crm.CRMStatisticsData;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.crm.StatisticsItemNormalView;
import com.norraVik.widget.crm.StatisticsItemRankView;
import com.norraVik.widget.crm.StatisticsItemSecondNormalView;
import com.norraVik.widget.crm.StatisticsItemThirdNormalView;
import com.norraVik.widget.newDialog.CommonDialog;

public class CRMStatisticsMainView extends BaseView {
    /**
     * Holds enterprise id, privilege flag and the selected range code; that code is also the key
     * into statisticsCache and timeRangeNames.
     */
    private StatisticFilter filter;
    private StatisticsItemNormalView saleAmountView;
    private StatisticsItemNormalView rebateAmountView;
    private StatisticsItemRankView staffRankView;
    private StatisticsItemThirdNormalView deliveryStatisticsView;
    private StatisticsItemSecondNormalView customStatisticsView;
    private StatisticsItemSecondNormalView businessStatisticsView;
    private TextView timeText;

    /**
     * Built lazily; maps range codes 1 to 5 to labels for both the second title and the dialog
     * items.
     */
    private HashList<Integer, String> timeRangeNames;
    /**
     * Last reply per range code, so returning to a range redraws its earlier figures at once while
     * a fresh request is pending.
     */
    private SparseArray<CRMStatisticsData> statisticsCache;

    /**
     * Keyed by the hash key from createPage; an entry exists from the moment it is requested, so
     * each key is requested only once per cache.
     */
    private HashList<String, AvatarViewData> viewDataCache;
    /**
     * Index from the app's enterprise data, or 0 when that data was null at onCreateView;
     * createPage compares staff ids against it.
     */
    private int ownerId;

    public static CRMStatisticsMainView create(BaseActivity activity) {
        CRMStatisticsMainView view = new CRMStatisticsMainView();
        view.attachActivity(activity);
        view.init();
        return view;
    }

    /**
     * The layout id is set in the constructor so it is known before createView runs.
     */
    public CRMStatisticsMainView() {
        super();
        this.setLayoutResId(R.layout.sub_act_crm_statistics);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity does nothing; a different one triggers createView right
        // away.
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.createView();
        }
    }

    private void init() {
        this.createView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        this.timeText = (TextView) this.rootView.findViewById(R.id.tvTime);
        this.saleAmountView = (StatisticsItemNormalView) this.rootView.findViewById(R.id.svSaleAmount);
        this.staffRankView = (StatisticsItemRankView) this.rootView.findViewById(R.id.svStaffRank);
        this.deliveryStatisticsView = (StatisticsItemThirdNormalView) this.rootView.findViewById(R.id.svDeliveryStatistics);
        this.rebateAmountView = (StatisticsItemNormalView) this.rootView.findViewById(R.id.svRebateAmount);
        this.customStatisticsView = (StatisticsItemSecondNormalView) this.rootView.findViewById(R.id.svCustomStatistics);
        this.businessStatisticsView = (StatisticsItemSecondNormalView) this.rootView.findViewById(R.id.svBusinessStatistics);

        this.customStatisticsView.setFirstContent(R.string.custom_add);
        this.customStatisticsView.setSecondContent(R.string.visit_statistics);
        this.businessStatisticsView.setFirstContent(R.string.contract_rate);
        this.businessStatisticsView.setSecondContent(R.string.unfinish_oppo);

        // Both caches start empty whenever the view is created, so earlier replies and avatar data
        // are not carried over.
        this.statisticsCache = new SparseArray<CRMStatisticsData>();
        this.viewDataCache = new HashList<String, AvatarViewData>();

        CrmMainManager crmData = (this.activity.getMainApp()).getCrmManager();

        this.filter = new StatisticFilter();

        this.filter.setEnterpriseId(crmData.getSelectedId());
        int priFlag = crmData.getPriFlag();
        this.filter.setPrivFlag(priFlag);

        // Default range is code 3, the month label in initTimeNames.
        this.filter.setSelectTime(3);

        // The business block is shown only for privilege flag 1; the channel 8 listener can change
        // this later.
        setBusinessVisible(priFlag);
        this.bindClickListeners();

        UserViewData selfData = (this.activity.getMainApp()).getEnterpriseData();
        if (selfData != null) {
            this.ownerId = selfData.getIndex();
        }

        return this.rootView;
    }

    private void bindClickListeners() {
        this.saleAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openStatisticsSaleDetail(CRMStatisticsMainView.this.activity);
            }
        });

        this.rebateAmountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openPaymentManagement(CRMStatisticsMainView.this.activity);
            }
        });

        this.customStatisticsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitySwitcher.openCustomAddAndVisitor(CRMStatisticsMainView.this.activity);
            }
        });

        this.staffRankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is read at click time: 1 opens the full staff list, 2 opens only the
                // current user's own detail or a toast if enterprise data is not ready, and any
                // other value does nothing.
                int priFlag = CRMStatisticsMainView.this.activity.getMainApp().getCrmManager().getPriFlag();
                Logger2.wtf("crm~", "CRMStatisticsMainView,onClick, " + priFlag);
                if (priFlag == 1) {
                    ActivitySwitcher.openExcellentStaffDetailList(CRMStatisticsMainView.this.activity);
                } else if (priFlag == 2) {
                    UserViewData selfData = (CRMStatisticsMainView.this.activity.getMainApp()).getEnterpriseData();
                    if (selfData != null) {
                        ActivitySwitcher.openExcellentStaffDetail(CRMStatisticsMainView.this.activity, selfData.getIndex());
                    } else {
                        CRMStatisticsMainView.this.activity.showToastRes(R.string.data_is_initing);
                    }
                }
            }
        });

        this.deliveryStatisticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.openCRMDeliveryManagement(CRMStatisticsMainView.this.activity);
            }
        });
    }

    /**
     * Returns cached avatar data for a user, creating it and sending one avatar request on first
     * use. The owner gets type 99 and everyone else type 0, so the owner's id maps to a different
     * key. The channel 2 reply is matched back to the entry through this key.
     */
    private AvatarViewData createPage(int userId) {
        int type = this.ownerId == userId ? 99 : 0;
        String key = BaseChatObject.makeHashKey(type, userId);

        AvatarViewData viewData = this.viewDataCache.get(key);
        if (viewData == null) {
            viewData = new AvatarViewData(key);
            this.viewDataCache.append(key, viewData);

            this.activity.sendMessage(ItemListMessage.createWithText(0, viewData.getKey()));
        }
        return viewData;
    }

    @Override
    public void onShow() {
        super.onShow();

        this.updateTitleBar(false);

        this.requestStatisticData();
    }

    /**
     * Redraws from cache first, so a range seen before shows at once, then asks for fresh data for
     * the filter's range.
     */
    private void requestStatisticData() {
        updateStatisticData();

        CRMFilterMessage request = CRMFilterMessage.create(11);
        request.setStatisticFilter(this.filter);
        this.activity.sendMessage(request);
    }

    private void setBusinessVisible(int priFlag) {
        // Only flag 1 shows the block; every other value hides it without keeping its space.
        int visible = priFlag == 1 ? View.VISIBLE : View.GONE;

        this.businessStatisticsView.setVisibility(visible);
    }

    private void updateStatisticData() {
        Logger2.wtf("crm~", "CRMStatisticsMainView,updateStatisticData: " + this.filter.getSelectTime());
        // With no cached entry for the current range nothing is redrawn, so widgets keep whatever
        // they showed last until the reply arrives.
        CRMStatisticsData statisticsData = this.statisticsCache.get(this.filter.getSelectTime());
        if (statisticsData != null) {
            // The timestamp is computed when redrawing, not taken from the statistics data.
            this.timeText.setText(TimeUtil.formatMillisTime(TimeUtil.getElapsedMillis(), "yyyy-MM-dd HH:mm:ss 更新"));
            updateStaffRank();

            this.saleAmountView.setContent(CrmMainManager.formatNumber(statisticsData.getContactMoney()));
            this.saleAmountView.setSubContent(String.format(this.activity.getStringRes(R.string.contract_n_count), statisticsData.getContactCount()));

            this.rebateAmountView.setContent(CrmMainManager.formatNumber(statisticsData.getReturnMoney()));
            this.rebateAmountView.setSubContent(String.format(this.activity.getStringRes(R.string.rebate_n_count), statisticsData.getReturnCount()));

            this.customStatisticsView.setFirstSubContent(String.valueOf(statisticsData.getCustomAdd()));
            this.customStatisticsView.setSecondSubContent(String.valueOf(statisticsData.getVisitCount()));

            updateDeliveryInfo();

            this.businessStatisticsView.setFirstSubContent(statisticsData.getOppoRateStr());
            this.businessStatisticsView.setSecondSubContent(String.valueOf(statisticsData.getUnfinishOppo()));
        }
    }

    private void updateStaffRank() {
        CRMStatisticsData statisticsData = this.statisticsCache.get(this.filter.getSelectTime());
        if (statisticsData == null) {
            this.staffRankView.setVisibility(View.GONE);

        } else {
            CRMStatisticsData.BestStaff[] bestSales = statisticsData.getBestSales();

            int maxSize = this.staffRankView.getMaxSize();
            // Shows at most as many rows as the widget holds, e.g. 3 slots and 5 staff shows 3; no
            // staff hides the block.
            int length = Math.min(maxSize, bestSales.length);
            if (length < 1) {
                this.staffRankView.setVisibility(View.GONE);
            } else {
                this.staffRankView.setVisibility(View.VISIBLE);
                // Both start at -1 for the first row; each row's cup comes from
                // getRankIndexByLastData given the previous row's rank and amount, so rows must be
                // handled in array order.
                int lastSaleMoney = -1;
                int lastRank = -1;
                for (int i = 0; i < length; i++) {
                    CRMStatisticsData.BestStaff staff = bestSales[i];
                    StatisticsItemRankView.RankItem item = this.staffRankView.getRankItem(i);
                    item.setVisible(true);
                    item.setName(staff.getName());

                    int saleMoney = staff.getSaleMoney();
                    int rank = CRMExcellentStaff.getRankIndexByLastData(lastRank, lastSaleMoney, saleMoney);
                    item.setCup(rank);

                    String saleCount = String.format(this.activity.getStringRes(R.string.sale_count_n), saleMoney);
                    item.setContent(saleCount);

                    // May send an avatar request on first sight of this id; its reply calls
                    // updateStaffRank again to redraw with the filled-in data.
                    AvatarViewData viewData = createPage(staff.getId());
                    item.loadHead(this.activity, viewData);

                    lastSaleMoney = saleMoney;
                    lastRank = rank;
                }

                // Hides leftover slots, e.g. 2 staff in 3 slots hides slot 2 so stale names from
                // an earlier range vanish.
                for (int i = length; i < maxSize; i++) {
                    StatisticsItemRankView.RankItem item = this.staffRankView.getRankItem(i);
                    item.setVisible(false);
                }
            }
        }
    }

    private void updateDeliveryInfo() {
        CRMStatisticsData statisticsData = this.statisticsCache.get(this.filter.getSelectTime());
        if (statisticsData == null) {
            this.deliveryStatisticsView.setVisibility(View.GONE);
        } else {
            CRMStatisticsData.DeliveryInfo[] deliveryInfos = statisticsData.getDeliveryInfos();

            int maxSize = this.deliveryStatisticsView.getMaxSize();
            // Same capping as the ranking: with 5 rows and 7 entries the first 5 show, and with
            // none the block is hidden.
            int length = Math.min(maxSize, deliveryInfos.length);
            if (length < 1) {
                this.deliveryStatisticsView.setVisibility(View.GONE);
            } else {
                this.deliveryStatisticsView.setVisibility(View.VISIBLE);

                for (int i = 0; i < length; i++) {
                    this.deliveryStatisticsView.setRowVisible(i, true);
                    this.deliveryStatisticsView.setRowContent(i, deliveryInfos[i].getName());
                    this.deliveryStatisticsView.setRowSubContent(i, deliveryInfos[i].getCount());
                }

                // Hides rows past the entries shown, so rows left over from an earlier range do
                // not stay visible.
                for (int i = length; i < maxSize; i++) {
                    this.deliveryStatisticsView.setRowVisible(i, false);
                }
            }
        }
    }

    /**
     * Sets the second title to the current range's label and flips the hint arrow: up while the
     * selector is open, down otherwise.
     */
    public void updateTitleBar(boolean showTimeSelecter) {
        CRMMainActivity crmActivity = (CRMMainActivity) this.activity;

        initTimeNames();
        crmActivity.setSecondTitle(timeRangeNames.get(Integer.valueOf(this.filter.getSelectTime())));
        crmActivity.queryFlag(true);
        crmActivity.showTitleHint(showTimeSelecter ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }

    public void showTimeSelectDialog() {
        initTimeNames();
        CommonDialog commonDialog = new CommonDialog.CommonDialogBuilder(this.activity).setGravity(2).setItemLabels(timeRangeNames).setChoiceIndex(1).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // The dialog index goes unchanged to setSelectTime; a request is sent only when it
                // returns true, but the arrow is reset either way.
                if (CRMStatisticsMainView.this.filter.setSelectTime(index)) {
                    CRMStatisticsMainView.this.requestStatisticData();
                }

                CRMStatisticsMainView.this.updateTitleBar(false);
            }
        }).build();
        // Cancelling without a choice also turns the arrow back down.
        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                CRMStatisticsMainView.this.updateTitleBar(false);
            }
        });

        ((BaseActivityWithRightFilter) (this.activity)).anchorPopupDialog(commonDialog);
        // The arrow is flipped up before the dialog shows.
        updateTitleBar(true);
        commonDialog.show();
    }

    private void initTimeNames() {
        // Built once on first use, since the labels need the attached activity's string resources;
        // codes are appended in order 1 to 5.
        if (timeRangeNames == null) {
            timeRangeNames = new HashList<Integer, String>();
            timeRangeNames.append(Integer.valueOf(1), this.activity.getStringRes(R.string.statistics_year));
            timeRangeNames.append(Integer.valueOf(2), this.activity.getStringRes(R.string.statistics_season));
            timeRangeNames.append(Integer.valueOf(3), this.activity.getStringRes(R.string.statistics_month));
            timeRangeNames.append(Integer.valueOf(4), this.activity.getStringRes(R.string.statistics_week));
            timeRangeNames.append(Integer.valueOf(5), this.activity.getStringRes(R.string.statistics_day));
        }
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                CRMFilterMessage filterMes = CRMFilterMessage.fromBundle(msg.getData());

                switch (filterMes.getSubCMD()) {
                    case 11:
                        StatisticFilter filter = filterMes.getStatisticFilter();
                        int selectTime = CRMStatisticsMainView.this.filter.getSelectTime();
                        // A reply whose range no longer matches the selection is dropped entirely,
                        // so a late reply for a range the user has left neither fills the cache
                        // nor redraws.
                        if (filter.getSelectTime() == selectTime) {

                            CRMStatisticsData statisticsData = (CRMStatisticsData) filterMes.getSerializable(CRMStatisticsData.class.getSimpleName());
                            CRMStatisticsMainView.this.statisticsCache.put(selectTime, statisticsData);

                            CRMStatisticsMainView.this.updateStatisticData();
                        }
                        break;
                }
            }
        });

        this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
            public void onMessage(Message msg) {
                ItemListMessage mes = ItemListMessage.fromBundle(msg.getData());

                switch (mes.getSubCMD()) {
                    case 3:
                        int count = mes.getCount();
                        boolean recompute = false;
                        for (int i = 0; i < count; i++) {
                            // Each reply entry carries its key in getText; keys absent from this
                            // cache are skipped.
                            AvatarViewData viewData = CRMStatisticsMainView.this.viewDataCache.get(mes.getText(i));
                            if (viewData != null) {
                                viewData.setTitle(mes.getTitle(i));
                                viewData.setFilePath(mes.getThumbnail(i));
                                viewData.setThumbPath(mes.getAuthor(i));
                                viewData.setFileName(mes.getDescription(i));
                                viewData.setPaused(true);

                                recompute = true;
                            }
                        }
                        // The ranking is redrawn once per reply, and only when at least one cached
                        // entry changed.
                        if (recompute) {
                            CRMStatisticsMainView.this.updateStaffRank();
                        }
                        break;
                }
            }
        });

        this.registerListener(8, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage mes = UserInfoMessage.fromBundle(msg.getData());

                switch (mes.getSubCMD()) {
                    case 39:
                        // Only updates for the currently selected enterprise apply, and only the
                        // first entry is read for the new flag.
                        if (CRMStatisticsMainView.this.activity.getMainApp().getCrmManager().getSelectedId() == mes.getEnterpriseId(0)) {

                            int curPriFlag = mes.getExtraValue12(0);
                            CRMStatisticsMainView.this.setBusinessVisible(curPriFlag);
                        }
                        break;
                }
            }
        });
    }
}
