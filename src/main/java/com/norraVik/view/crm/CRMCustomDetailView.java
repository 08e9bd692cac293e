/*
 * Shows one CRM customer's detail screen: a header with name, contact and phone above a three-tab
 * pager whose pages are built on demand through createView. setCustomId must run before the screen
 * resumes, because onResume reads customData to send a request (message 32) for the customer. The
 * reply comes back on listener 47 as sub-command 32; it fills customData, rebinds the header and
 * refreshes the base-info page. Other sub-commands reload tab 1 or 2, blank the screen for a
 * deleted customer, or close it. The customDeleted flag is read by createView, the menu handler
 * and onResume, so a deleted customer stays blanked.
 */
package com.norraVik.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.crm.CRMLabelView;
import com.norraVik.widget.menu.expandmenu.CRMCustomDetailMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The annotation supplies the layout the base view inflates, and the class serves as the page
 * factory for the pager's adapter.
 */
@ViewLayoutId(R.layout.act_crm_custom_detail)
public class CRMCustomDetailView extends BaseView
        implements ViewPagerAdapter.ItemViewFactory {
    private CRMLabelView stateView;
    private TextView customNameView;
    private TextView contactNameView;
    private TextView contactPhoneView;
    private TabViewPager detailPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Passed to every page built in createView and to the detail menu; replaced by setCustomId
     * only when a different id is set.
     */
    private CRMCustomViewData customData;
    /**
     * Page index to jump to on the next onResume, or -1 for none; handleOppoOption sets it to 1
     * for option 0, and onResume resets it after use.
     */
    private int pendingPage = -1;
    /**
     * Set by showDeleted when a deletion for this customer arrives; cleared only when setCustomId
     * switches to a new id.
     */
    private boolean customDeleted;

    /**
     * Binds the activity straight away, because setCustomId reaches the CRM manager through it
     * before the view is shown.
     */
    public static CRMCustomDetailView create(BaseActivity activity) {
        CRMCustomDetailView customDetailView = new CRMCustomDetailView();
        customDetailView.attachActivity(activity);
        return customDetailView;
    }

    @Override
    public void attachActivity(BaseActivity ac) {
        // Attaching the same activity again is a no-op, so the base attach runs once per distinct
        // activity.
        if (activity != ac) {
            super.attachActivity(ac);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        stateView = (CRMLabelView) rootView.findViewById(R.id.lvState);
        customNameView = (TextView) rootView.findViewById(R.id.tvCustomName);
        contactNameView = (TextView) rootView.findViewById(R.id.tvContactName);
        contactPhoneView = (TextView) rootView.findViewById(R.id.tvContactPhone);
        detailPager = (TabViewPager) rootView.findViewById(R.id.tpDetail);
        bindPageListener();
        // 构建通用适配器
        pagerAdapter = new ViewPagerAdapter();
        // buildPageTypes yields 0, 1 and 2 with this view as the factory; the adapter passes each
        // value back to createView to build that tab.
        pagerAdapter.setData(buildPageTypes(), this);
        detailPager.setAdapter(pagerAdapter);
        // The titles follow the page-type order: base info for 0, business for 1, dynamic for 2.
        detailPager.setTabTitles(buildTitles());
        detailPager.setCurrentItem(0);
        return rootView;
    }

    public void setCustomId(int customId) {
        // Setting the same id again keeps the existing object, so loaded data and the deleted flag
        // survive. A new id starts a fresh object tagged with the manager's selected enterprise
        // id. Example: setCustomId(5) called twice builds one object.
        if (customData == null || customData.getId() != customId) {
            customDeleted = false;
            customData = new CRMCustomViewData(customId);
            customData.setEnterpriseId(activity.getMainApp().getCrmManager().getSelectedId());
        }
    }

    private void bindPageListener() {
        detailPager.setOnPageSelectedInterface(new TabViewPager.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // The newly selected tab's page is resumed so it runs its own resume work when it
                // comes into view.
                if (pagerAdapter != null) {
                    BaseView baseView = pagerAdapter.getViewAt(position);
                    Logger2.wtf("crm~", "CRMCustomDetailView,onPageSelected, 2");
                    baseView.onResume();
                }
            }
        });
    }

    private List<String> buildTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(activity.getStringRes(R.string.base_info));
        titles.add(activity.getStringRes(R.string.business));
        titles.add(activity.getStringRes(R.string.custom_dynamic));
        return titles;
    }

    /**
     * Each value is passed back to createView as its data argument and chooses the page type
     * there.
     */
    private static List<Integer> buildPageTypes() {
        // The position of each value in this list matches the tab title at the same index in
        // buildTitles.
        List<Integer> pageIds = new LinkedList<>();
        pageIds.add(0);
        pageIds.add(1);
        pageIds.add(2);
        return pageIds;
    }

    @Override
    public boolean onKeyEvent(int keyCode) {
        return customData != null && customData.getEnterpriseId() == keyCode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, so the event counts as handled even when the id
        // matches neither case.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backAndRelease();
                break;

            case R.id.item_first:
                // A deleted customer gets a toast instead of the menu, and without data nothing
                // opens.
                if (customDeleted) {
                    activity.showToastRes(R.string.this_custom_deleted);
                } else if (customData != null) {
                    // The cast requires the hosting activity to be a BaseActivityWithToolBar.
                    CRMCustomDetailMenu.create(activity, customData,
                            ((BaseActivityWithToolBar) activity).canStop());
                }
                break;
        }
        return true;
    }

    @Override
    public BaseView createView(int pos, Object data) {
        BaseView subView;
        CustomSubBaseView baseView;
        // data is the page type from buildPageTypes, unboxed. Any other value gets a plain
        // transparent page, which is returned before the deleted check.
        switch ((Integer) data) {
            case 0:
                subView = CustomSubBaseInfoView.create(activity, customData);
                baseView = (CustomSubBaseInfoView) subView;
                break;

            case 1:
                subView = CustomSubBusinessView.create(activity, customData);
                baseView = (CustomSubBusinessView) subView;
                break;

            case 2:
                subView = CustomSubDynamicView.create(activity, customData);
                baseView = (CustomSubDynamicView) subView;
                break;

            default:
                subView = create(activity, R.layout.act_transparent);
                return subView;
        }
        // A page created after a deletion starts cleared, matching the pages that showDeleted
        // cleared.
        if (customDeleted) {
            baseView.clear();
        }
        return subView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The names the menu's assign action seeds (and the picker fills) serve only that picker:
        // whether it sent a pick or was left, none of them may reach the next form or user.
        activity.getMainApp().getCrmManager().clearLabelNames();
        // Requests this customer's data; the reply arrives on listener 47 as sub-command 32 and is
        // bound there. customData is read without a check, so setCustomId must have run first.
        CRMFilterMessage message = CRMFilterMessage.create(32);
        message.setValue1(customData.getEnterpriseId());
        message.setIntAt8(0, customData.getId());
        message.setFlag14(true);
        activity.sendMessage(message);
        // For a deleted customer the header keeps the notice written by showDeleted.
        if (!customDeleted) {
            bindHeader();
        }
        // A pending page switch wins over resuming the current page: the pager jumps without
        // animation and the value is reset, so the jump happens once.
        if (pendingPage >= 0) {
            if (detailPager != null) {
                detailPager.setCurrentItemSmooth(pendingPage, false);
            }
            pendingPage = -1;
        } else if (pagerAdapter != null) {
            BaseView view = pagerAdapter.getViewAt(pagerAdapter.getCurrentPosition());
            if (view != null) {
                Logger2.wtf("crm~", "CRMCustomDetailView,onResume,1 ");
                view.onResume();
            }
        }
    }

    private void bindHeader() {
        // Called from onResume unless the customer is deleted, and again when sub-command 32
        // delivers data.
        customNameView.setText(customData.getCustomNameForShow(false));
        contactNameView.setText(customData.getContactName());
        contactPhoneView.setText(customData.getContactPhone());
    }

    private void refreshBaseInfo() {
        if (pagerAdapter != null) {
            // Index 0 holds the base-info page because createView builds it from type 0; the cast
            // depends on that order.
            BaseView baseView = pagerAdapter.getViewAt(0);
            if (baseView != null) {
                ((CustomSubBaseInfoView) baseView).refreshInfo();
            }
        }
    }

    private void showDeleted() {
        // The flag is set before the pages are cleared, so pages created later are also cleared in
        // createView.
        customDeleted = true;
        // The header shows a formatted deletion notice with the customer name, and the contact
        // lines are emptied.
        customNameView.setText(String.format(activity.getStringRes(R.string.this_s_custom_deleted), customData.getCustomName()));
        contactNameView.setText("");
        contactPhoneView.setText("");
        // Walks the three tab positions. Pages not built yet come back null and are skipped;
        // createView clears them later when they are built.
        for (int index = 0; index < 3; index++) {
            BaseView baseView = pagerAdapter.getViewAt(index);
            if (baseView != null && baseView instanceof CustomSubBaseView) {
                ((CustomSubBaseView) baseView).clear();
            }
        }
    }

    private void refreshPage(int pos) {
        if (pagerAdapter != null) {
            // The page at pos reloads through onDataChanged. Nothing happens if that page does not
            // exist yet or is not a CustomSubBaseView.
            BaseView baseView = pagerAdapter.getViewAt(pos);
            if (baseView != null && baseView instanceof CustomSubBaseView) {
                ((CustomSubBaseView) baseView).onDataChanged();
            }
        }
    }

    @Override
    protected void registerMessageHandler() {
        // Every CRM reply handled here arrives on listener 47; all of them are ignored while no
        // customer is set.
        registerListener(47, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // The field is copied into a local, so the whole dispatch works on one data
                // object.
                CRMCustomViewData customData = CRMCustomDetailView.this.customData;
                if (customData != null) {
                    CRMFilterMessage crmMsg = CRMFilterMessage.fromBundle(msg.getData());
                    // Sub-commands 2 and 27 reload tab 2 on success, and 28 reloads tabs 1 and 2.
                    // Sub-command 27 first toasts any hint it carries.
                    switch (crmMsg.getSubCMD()) {
                        case 2:
                            boolean success_2 = crmMsg.isSuccess();
                            if (success_2) {
                                refreshPage(2);
                            }
                            break;

                        case 27:
                            String hintMessage_1 = crmMsg.getResultHint();
                            if (!TextUtils.isEmpty(hintMessage_1)) {
                                activity.showToast(hintMessage_1);
                            }
                            boolean success_1 = crmMsg.isSuccess();
                            if (success_1) {
                                refreshPage(2);
                            }
                            break;

                        case 28:
                            boolean success_0 = crmMsg.isSuccess();
                            if (success_0) {
                                refreshPage(1);
                                refreshPage(2);
                            }
                            break;

                        case 30: {
                            // A deletion counts only when its custom_id equals this customer's id;
                            // deletions of other customers are ignored.
                            int customId = crmMsg.getInt("custom_id");
                            if (customData.getId() == customId) {
                                showDeleted();
                            }
                        }
                        break;

                        case 29: {
                            // On success the customer state is set to 1 and tabs 1 and 2 reload.
                            // The hint is shown whether or not the call succeeded.
                            boolean success = crmMsg.isSuccess();
                            if (success) {
                                customData.setCustomState(1);
                                refreshPage(1);
                                refreshPage(2);
                            }
                            String reason = crmMsg.getResultHint();
                            if (!TextUtils.isEmpty(reason)) {
                                activity.showToast(reason);
                            }
                        }
                        break;

                        case 32:
                            // This is the reply to the request sent in onResume.
                            customData.setData(crmMsg.getViewData());
                            bindHeader();
                            refreshBaseInfo();
                            break;

                        case 31: {
                            // When the id matches, the hint is shown and the screen closes on
                            // success; a different id is only logged.
                            int customId = crmMsg.getInt("custom_id");
                            if (customData.getId() == customId) {
                                String reason = crmMsg.getResultHint();
                                if (!TextUtils.isEmpty(reason)) {
                                    activity.showToast(reason);
                                }
                                boolean success = crmMsg.isSuccess();
                                if (success) {
                                    activity.backAndRelease();
                                }
                            } else {
                                Logger2.info("crm~", "CRMCustomDetailView,SUB_DELETE_CUSTOM, " + customId);
                            }
                        }
                        break;

                        case 51:
                            // On success, the value in oppo_opt decides which tabs
                            // handleOppoOption reloads.
                            boolean success = crmMsg.isSuccess();
                            if (success) {
                                int optionType = crmMsg.getInt("oppo_opt");
                                CRMCustomDetailView.this.handleOppoOption(optionType);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The cases fall through until the single break. Option 0 sets pendingPage to 1, then reloads
     * tab 2 and tab 1. Option 4 reloads tab 2 and tab 1. Options 1 to 3 reload only tab 1. Any
     * other value does nothing.
     */
    private void handleOppoOption(int optionType) {
        switch (optionType) {
            case 0:
                pendingPage = 1;    // 切换到业务页
            case 4:
                refreshPage(2);
            case 1:
            case 2:
            case 3:
                refreshPage(1);
                break;
        }
    }

}
