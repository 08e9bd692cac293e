/*
 * Shows one business opportunity: a header with its name, a state label and info rows that depend
 * on the state, and a tab pager whose pages are CRMBusinessDetailSubListView instances.
 * setBusinessItem starts the flow by sending a sync request (sub-command 9) and a detail request
 * (sub-command 21). The message-47 handler stores the returned business, linked customer and
 * contract data, redraws the header in refreshView and pushes data to the current tab through
 * notifySubView. Tab keys and titles are built from the same delivery switch, so position i means
 * the same tab in both lists. Once a deletion is detected, deleted blocks editing and page
 * updates.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.crm.CRMBusinessDetailActivity;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.businessdetail.BaseDetailItem;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.crm.CRMLabelView;
import com.norraVik.widget.menu.expandmenu.CRMActionMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * CRMBusinessDetailView 商机详情
 */
@ViewLayoutId(R.layout.crm_business_detail)
public class CRMBusinessDetailView extends BaseView {
    /**
     * Holds the same object as activity, already cast, so CRM-specific calls need no cast;
     * attachActivity keeps the two in step.
     */
    private CRMBusinessDetailActivity detailActivity = null;
    // 分类主View
    private TabViewPager tabViewPager = null;
    // 详情view的适配器
    private ViewPagerAdapter pagerAdapter = null;
    // 取得数据对象
    private CRMBusinessItemData businessItem = null;
    // 取得合同数据
    private CRMBusinessContractData contractData = null;
    // 关联客户
    private CRMCustomViewData customData = null;
    // 详细列表集合
    private SparseArray<BaseDetailItem> subViews = null;
    // 商机状态view
    private CRMLabelView stateView;
    // 商机名称
    private TextView nameView;
    // 内容区域
    private LinearLayout contentLayout;
    // 商机是否删除
    private boolean deleted = false;

    /**
     * Attaches the activity straight away, so detailActivity is set before setupPager reads it
     * during onCreateView.
     */
    public static CRMBusinessDetailView newInstance(BaseActivity act) {
        CRMBusinessDetailView crmBusinessDetailView = new CRMBusinessDetailView();
        crmBusinessDetailView.attachActivity(act);
        return crmBusinessDetailView;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        // The check compares against detailActivity rather than activity. A host that is not a
        // CRMBusinessDetailActivity throws ClassCastException on the cast below.
        if (detailActivity != act) {
            super.attachActivity(act);
            detailActivity = (CRMBusinessDetailActivity) act;
        }
    }

    /**
     * onCreateView 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        stateView = (CRMLabelView) rootView.findViewById(R.id.stateView);
        nameView = (TextView) rootView.findViewById(R.id.businessNameTv);
        tabViewPager = (TabViewPager) rootView.findViewById(R.id.viewpagerTag);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.businessContentTv);
        // setupPager uses tabViewPager, so it must run after the view lookups above.
        setupPager();
        return rootView;
    }

    /**
     * onKeyEvent activity 的OnKeyEvent
     */
    @Override
    public boolean onKeyEvent(int kcode) {
        // Reads the selected company id afresh on every call and consumes the key event only when
        // that id equals kcode.
        int companyID = detailActivity.getMainApp().getCrmManager().getSelectedId();
        if (companyID == kcode) {
            return true;
        }
        return false;
    }

    /**
     * setupPager 子View的页面设置
     */
    private void setupPager() {
        // 初始化保留的Subview
        subViews = new SparseArray<>();
        // 设置adapter
        pagerAdapter = new ViewPagerAdapter();
        // On every page change the current tab receives the latest business item and contract,
        // unless the business has been deleted. A null argument does nothing, because instanceof
        // is false for null.
        tabViewPager.setOnPageSelectedInterface(new TabViewPager.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                if (!deleted) {
                    notifySubView(businessItem);
                    notifySubView(contractData);
                }
            }
        });
        // Pages are built from their key: each one creates a sub-list view and inflates the
        // matching detail item, and only key 0 is handed the current businessItem at creation.
        pagerAdapter.setData(buildTabKeys(), new ViewPagerAdapter.ItemViewFactory() {
            @Override
            public BaseView createView(int index, Object key) {
                CRMBusinessDetailSubListView view = CRMBusinessDetailSubListView.newInstance(detailActivity);
                int typeID = (int) key;
                Logger2.trace("mirror_zh", "CRMBusinessDetailView:onCreateView:117:index+" + index + ",keyInt=" + typeID);
                BaseDetailItem baseDetailItem = view.createPage(typeID);
                if ((int) key == 0) {
                    // 详情页设置商机数据
                    baseDetailItem.setBusinessItem(businessItem);
                }
                // Only the first item created for each key is stored, and notifySubView later
                // looks items up here by tab key.
                if (subViews.get(typeID) == null) {
                    subViews.put(typeID, baseDetailItem);
                }
                return view;
            }
        });
        tabViewPager.setAdapter(pagerAdapter);
        // Titles and keys come from two parallel lists, so their order and their conditions must
        // stay the same.
        tabViewPager.setTabTitles(buildTabTitles());
    }

    /**
     * Maps the pager position to a tab key through buildTabKeys, then maps the key to its stored
     * item. With delivery off the keys are [0, 1, 2, 4, 5], so position 3 maps to key 4 (payback).
     * Nothing happens when there is no adapter, the position is negative, or no item has been
     * created for that key yet.
     */
    private void notifySubView(Object object) {
        if (pagerAdapter == null) {
            return;
        }
        int curSel = pagerAdapter.getCurrentPosition();
        int tabSize = buildTabKeys().size();
        if (curSel < 0 || curSel > tabSize) {
            return;
        }
        int curKey = buildTabKeys().get(curSel);
        BaseDetailItem baseDetailItem = subViews.get(curKey);
        if (baseDetailItem == null) {
            return;
        }
        // Business data goes to setBusinessItem and contract data to updateContract; any other
        // type is ignored.
        if (object instanceof CRMBusinessItemData) {
            baseDetailItem.setBusinessItem((CRMBusinessItemData) object);
        } else if (object instanceof CRMBusinessContractData) {
            //更新baseDetailItem的合同数据
            baseDetailItem.updateContract((CRMBusinessContractData) object);
        }
    }

    /**
     * setBusinessItem 接收数据对象
     *
     * @param businessItem 数据对象
     */
    public void setBusinessItem(CRMBusinessItemData businessItem) {
        // A null item closes the screen instead of showing an empty page.
        if (businessItem == null) {
            detailActivity.backAndRelease();
            return;
        }
        this.businessItem = businessItem;
        // The selected company id is set on the item before syncing, so the item sent in the sync
        // request carries it.
        this.businessItem.setCompanyID(detailActivity.getMainApp().getCrmManager().getSelectedId());
        // The sync request goes out before the detail request. Their replies, sub-commands 9 and
        // 21, are handled separately in the message-47 handler.
        syncBusinessItem();
        requestDetailList();
    }

    /**
     * requestDetailList 初始化商机详情进页面接口
     */
    private void requestDetailList() {
        // Sends sub-command 21 for this business and the selected company; a successful reply with
        // one item fills contractData.
        BusinessDetailListFilter filter = new BusinessDetailListFilter(businessItem.getBusinessID(), detailActivity.getMainApp().getCrmManager().getSelectedId(),
                0, 0);
        CRMFilterMessage filterMessage = CRMFilterMessage.create(21);
        filterMessage.setBusinessDetailFilter(filter);
        detailActivity.sendMessage(filterMessage);
    }

    /**
     * 单条商机同步
     */
    private void syncBusinessItem() {
        if (businessItem != null) {
            // Sub-command 9 carries the item in slot 0. The reply either marks the business as
            // deleted or supplies fresh business and customer data.
            CRMFilterMessage message = CRMFilterMessage.create(9);
            message.setBusinessItem(0, businessItem);
            activity.sendMessage(message);
        }
    }

    /**
     * createPage 切换到指定页面
     *
     * @param typeId int 页面的唯一ID
     */
    public void createPage(int typeId) {
        // typeId is a tab key, not a position, so it is translated through buildTabKeys. A key
        // that is not among the tabs, such as 3 when delivery is off, is ignored.
        if (buildTabKeys().contains(typeId)) {
            tabViewPager.setCurrentItem(buildTabKeys().indexOf(typeId));
        }
    }

    /**
     * Redraws the header. Nothing happens before a business item exists. A deleted business shows
     * only the deleted name and label. Otherwise the current tab is updated, and the info rows are
     * rebuilt only once customer data has arrived.
     */
    private void refreshView() {
        if (businessItem == null) {
            return;
        }
        if (deleted) {
            nameView.setText(detailActivity.getStringRes(R.string.business_already_delete));
            stateView.setLabelRes(R.color.text_light_gray, R.string.already_delete);
            return;
        }
        notifySubView(businessItem);
        stateView.setCRMState(businessItem.getState());
        nameView.setText(businessItem.getBusinessName());
        if (customData == null) {
            return;
        }
        // Old rows are removed before new ones are added, so repeated refreshes do not duplicate
        // them.
        contentLayout.removeAllViews();
        // 客户名称
        String customName = customData.getCustomName();
        // 加入客户已作废判断
        if (customData.getCustomState() == 2) {
            // A customer in state 2 has the deprecated hint appended to its name.
            customName = customName + detailActivity.getStringRes(R.string.deprecated_hint);
        }
        contentLayout.addView(createInfoRow(R.string.association_client, customName));
        // 负责人
        contentLayout.addView(createInfoRow(R.string.charge_men, customData.getChargeName()));

        // The two extra rows depend on the state: 1 shows predicted amount and visit count; 2
        // contract amount and product count; 3 and 4 delivered and pending delivery counts; 5
        // returned and outstanding payback; 6 contract amount and returned money; 7 a single hint
        // row with no value. Any other state adds nothing.
        switch (businessItem.getState()) {
            case 1:
                contentLayout.addView(createInfoRow(R.string.predict_sale_amount, businessItem.getPredictSaleNum()));
                contentLayout.addView(createInfoRow(R.string.visit_count, formatAmount(businessItem.getVisitCount())));
                break;
            case 2:
                contentLayout.addView(createInfoRow(R.string.contract_amount_hint, businessItem.getContractAmount()));
                contentLayout.addView(createInfoRow(R.string.product_num_hint, String.valueOf(businessItem.getContractProductCount())));
                break;
            case 3:
            case 4:
                contentLayout.addView(createInfoRow(R.string.already_delivery_count, String.valueOf(businessItem.getDeliveryCount())));
                // Pending delivery is product count minus delivered count; for example, 10
                // products with 4 delivered shows 6.
                contentLayout.addView(createInfoRow(R.string.in_delivery_count, String.valueOf(businessItem.getContractProductCount() - businessItem.getDeliveryCount())));
                break;
            case 5:
                // The returned money is turned into text by string concatenation, giving Java's
                // default double text such as 1200.0, not formatAmount's form.
                contentLayout.addView(createInfoRow(R.string.already_payback_amount, businessItem.getReturnedMoney() + ""));
                // The contract amount string is parsed as a double, so a non-numeric value throws
                // NumberFormatException. For example, "5000" with 1200.5 returned shows 3799.5.
                contentLayout.addView(createInfoRow(R.string.in_payback_amount, formatAmount(Double.parseDouble(businessItem.getContractAmount()) - businessItem.getReturnedMoney())));
                break;
            case 6:
                contentLayout.addView(createInfoRow(R.string.contract_amount_hint, businessItem.getContractAmount()));
                contentLayout.addView(createInfoRow(R.string.already_payback_amount, formatAmount(businessItem.getReturnedMoney())));
                break;
            case 7:
                contentLayout.addView(createInfoRow(R.string.business_close_resume_in_edit_mode, null));
                break;
            default:
                break;
        }
    }

    private String formatAmount(double value) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, and
        // stripTrailingZeros with toPlainString drops trailing zeros without scientific notation.
        // For example, 1200.50 becomes "1200.5" and 3000.0 becomes "3000".
        BigDecimal bg = BigDecimal.valueOf(value).stripTrailingZeros();
        return bg.toPlainString();
    }

    /**
     * 创建一行内容(label + valueView(String) )
     *
     * @param leftRes 内容标题
     * @param value   内容数值
     * @return 一行内容view
     */
    private LinearLayout createInfoRow(@StringRes int leftRes, String value) {
        // Builds a horizontal row holding a label and, when value is not empty, a value view. A
        // null or empty value gives a label-only row, which state 7 uses.
        String hint = detailActivity.getStringRes(leftRes);
        LinearLayout contentLl = new LinearLayout(detailActivity);
        contentLl.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, not dp, so this spacing changes with screen density.
        lp.setMargins(0, 14, 0, 14);
        contentLl.setLayoutParams(lp);
        // 设置标签项
        contentLl.addView(createValueView(hint));
        // 值为单选项时的显示
        if (!TextUtils.isEmpty(value)) {
            TextView valueView = createValueView(value);
            // 8dp apart from the label, as the CommonTitleTextView rows below are
            valueView.setPadding(ScreenInfo.dipToPx(8.0F, detailActivity), 0, 0, 0);
            contentLl.addView(valueView);
        }
        return contentLl;
    }

    /**
     * 创建一个TextView
     *
     * @param text 设置内容
     */
    private TextView createValueView(String text) {
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(detailActivity);
        // Labels and values share this styling: gray_stroke colour, 14sp text and start gravity.
        tv.setTextColor(detailActivity.getColorRes(R.color.gray_stroke));
        tv.setTextSize(14);
        tv.setGravity(Gravity.START);
        tv.setLayoutParams(tvParams);
        tv.setText(text);
        return tv;
    }

    /**
     * Must list titles in the same order and under the same conditions as buildTabKeys. Both read
     * the delivery switch, so the delivery title and key 3 appear together or not at all.
     */
    private List<String> buildTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(detailActivity.getStringRes(R.string.detail));
        titles.add(detailActivity.getStringRes(R.string.visitor_record));
        titles.add(detailActivity.getStringRes(R.string.contract));
        if (detailActivity.getMainApp().getCrmManager().getDefaultModel().getDeliverySwitch()) {
            // 有发货
            titles.add(detailActivity.getStringRes(R.string.ship));
        }
        titles.add(detailActivity.getStringRes(R.string.repaid));
        titles.add(detailActivity.getStringRes(R.string.dynamic));
        return titles;
    }

    /**
     * Keys 0 to 5 match the cases in CRMBusinessDetailSubListView.createPage. A new list is built
     * on every call, so the current delivery switch is read each time.
     */
    private List<Integer> buildTabKeys() {
        List<Integer> keys = new LinkedList<>();
        // 必须
        keys.add(0);
        keys.add(1);
        keys.add(2);
        if (detailActivity.getMainApp().getCrmManager().getDefaultModel().getDeliverySwitch()) {
            // 有发货
            keys.add(3);
        }
        keys.add(4);
        keys.add(5);
        return keys;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. item_first shows a toast if the business is deleted, and
        // otherwise opens the action menu with the current business and contract data. Every item
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home: {
                detailActivity.backAndRelease();
                break;
            }
            case R.id.item_first: {
                // 被删除后编辑操作提示
                if (deleted) {
                    detailActivity.showToastRes(R.string.business_delete);
                    break;
                }
                //点击编辑
                CRMActionMenu.create(detailActivity, detailActivity.canStop(), businessItem, contractData);
            }
        }
        return true;
    }

    /**
     * registerMessageHandler 注册消息监听
     */
    @Override
    protected void registerMessageHandler() {
        // All of this view's replies arrive as message 47 and are dispatched by sub-command.
        registerListener(47,
                new ListenerDispatcher.ListenerCallback() {
                    @Override
                    public void onMessage(Message msg) {
                        CRMFilterMessage filterMessage = CRMFilterMessage.fromBundle(msg.getData());
                        int subcmd = filterMessage.getSubCMD();
                        switch (subcmd) {
                            // On success with exactly one item, the contract is read under
                            // CRMBusinessContractData's class name followed by 0 and given the
                            // business's client id. With any other count, contractData keeps its
                            // previous value but is still pushed to the current tab.
                            case 21: {
                                boolean success = filterMessage.isSuccess();
                                if (!success) {
                                    break;
                                }
                                int count = filterMessage.getItemCount();
                                if (count == 1) {
                                    // 合同数据
                                    contractData = (CRMBusinessContractData) filterMessage.getSerializable(CRMBusinessContractData.class.getName() + 0);
                                    contractData.setClientID(businessItem.getClientID());
                                }
                                //通知详情view
                                notifySubView(contractData);
                            }
                            break;
                            // Sub-commands 22 and 23 both send a fresh detail request, which
                            // reloads the contract data.
                            case 22:
                            case 23: {
                                requestDetailList();
                            }
                            break;
                            // A failed sync whose oppo_id matches this business marks it as
                            // deleted. A successful one replaces businessItem with the returned
                            // item and copies in the linked customer's id and name and the
                            // selected company id. refreshView runs in both cases.
                            case 9: {
                                boolean success = filterMessage.isSuccess();
                                // 该商机已删除
                                if (!success) {
                                    // 判断是否商机已删除
                                    int dealID = filterMessage.getInt("oppo_id");
                                    if (dealID == businessItem.getBusinessID()) {
                                        detailActivity.showToastRes(R.string.business_delete);
                                        deleted = true;
                                    }
                                } else {
                                    // 关联
                                    customData = filterMessage.getViewData();
                                    businessItem = filterMessage.getBusinessItem(0);
                                    businessItem.setClientID(customData.getId());
                                    businessItem.setClientName(customData.getCustomName());
                                    businessItem.setCompanyID(detailActivity.getMainApp().getCrmManager().getSelectedId());
                                }
                                // 刷新页面上侧显示细节
                                refreshView();
                            }
                            break;
                            // The result hint is shown first in every case. For operation types 0
                            // to 3 a successful result updates the state and switch on
                            // businessItem and redraws the header; an unsuccessful one returns at
                            // once without redrawing.
                            case 51: {
                                activity.showToast(filterMessage.getResultHint());
                                int optType = filterMessage.getInt("oppo_opt");
                                switch (optType) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        // 页面刷新
                                        boolean success = filterMessage.isSuccess();

                                        if (!success) {
                                            return;
                                        }
                                        int newState = filterMessage.getInt("oppo_state");
                                        int isSwitch = filterMessage.getInt("oppo_switch");
                                        //关闭需要判断是否重开
                                        if (isSwitch == 2) {
                                            // A switch value of 2 forces state 7, whose header
                                            // shows only the hint row; for example, oppo_state 5
                                            // with oppo_switch 2 is stored as 7.
                                            newState = 7;
                                        }
                                        businessItem.setState(newState);
                                        businessItem.setIsBusinessSwitch(isSwitch);
                                        //刷新view
                                        refreshView();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
    }
}
