/*
 * Hosts a CRM create-or-edit form inside a shared layout. A subclass fills the content area, and a
 * bottom bar holds three buttons and a description text. onCreateView looks up the shared views
 * and then calls inflateContent and bindContentViews in that order, so subclass widgets exist
 * before their field checks are registered. Subclasses register inputs through addFieldCheck or
 * addFieldCheckWithHint. The save menu item runs validateInputs over those inputs, then canSave,
 * and shows a loading dialog only when both pass. Bar button clicks go to hooks that do nothing
 * here.
 */
package com.norraVik.view.crm.creatOrEdit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.crm.CRMCreateOrEditActivity;
import com.norraVik.objects.crm.createOrEdit.CRMModelFiled;
import com.norraVik.view.BaseView;
import com.norraVik.widget.CommonEditView;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.crm.CRMInputItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * CRM 创建/编辑页面基类
 */
public abstract class CRMCreateOrEditBaseView extends BaseView {
    // 0: 创建, 1: 编辑
    int mode = 0;
    /**
     * The activity passed to attachActivity, typed to its concrete class. It must be set before
     * onCreateView, which uses it for the inflater service.
     */
    CRMCreateOrEditActivity m_activity = null;

    private LinearLayout m_llContent;
    private View m_selectBtn;
    private Button m_btnCancel;
    private Button m_btnEdit;
    private Button m_btnDelete;
    private TextView m_tvDescription;
    private LoadingDialog m_loadingDialog;
    /**
     * Input items checked on save, in the order they were registered.
     */
    private ArrayList<CRMInputItem> m_checkList = null;

    public CRMCreateOrEditBaseView() {
        super(R.layout.crm_create_or_edit_view);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.m_activity = (CRMCreateOrEditActivity) activity;
        // Created here, so addCheckItem can only run after attachActivity, and attaching again
        // drops all earlier checks.
        m_checkList = new ArrayList<>();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_llContent = (LinearLayout) rootView.findViewById(R.id.contentLl);
        m_selectBtn = rootView.findViewById(R.id.selectBtn);
        m_btnCancel = (Button) m_selectBtn.findViewById(R.id.button0);
        m_btnEdit = (Button) m_selectBtn.findViewById(R.id.button1);
        m_btnDelete = (Button) m_selectBtn.findViewById(R.id.button2);
        m_tvDescription = (TextView) m_selectBtn.findViewById(R.id.remarkTv);

        // The content is inflated with an inflater taken from the activity, not the one passed in.
        LayoutInflater inflater2 = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateContent(inflater2, m_llContent);
        bindContentViews();

        // Listeners are bound after the content is built. Bar texts and visibility set by the
        // subclass during inflateContent stay in place.
        bindButtons();
        return rootView;
    }


    /**
     * 子类需依次做到如下三点
     * 1.实现对外调用的setData方法
     * 2.绑定子类页面各控件
     * 3.绑定子类页面逻辑
     */
    public abstract void setData(Serializable serializable);

    protected abstract void inflateContent(LayoutInflater inflater, LinearLayout contentRl);

    protected abstract void bindContentViews();

    protected abstract boolean canSave();

    @Override
    public boolean onKeyEvent(int keyCode) {
        // Returns true only when the key code equals the id currently selected in the CRM manager.
        int nKeyCode = m_activity.getMainApp().getCrmManager().getSelectedId();
        return nKeyCode == keyCode;
    }

    /**
     * Each bar button calls its own hook, so a subclass overrides the hook instead of setting
     * listeners.
     */
    private void bindButtons() {
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onFirstButtonClick();
            }
        });

        m_btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSecondButtonClick();
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onThirdButtonClick();
            }
        });
    }

    /**
     * The default hooks do nothing. A subclass overrides only the hooks for the buttons it shows.
     */
    void onFirstButtonClick() {

    }

    void onSecondButtonClick() {

    }

    void onThirdButtonClick() {

    }


    /**
     * Every argument is passed to setText, so all four must be valid string resource ids.
     */
    void setButtonTexts(@StringRes int resID0, @StringRes int resID1, @StringRes int resID2, @StringRes int tvID) {
        m_tvDescription.setText(tvID);
        m_btnCancel.setText(resID0);
        m_btnEdit.setText(resID1);
        m_btnDelete.setText(resID2);
    }

    /**
     * GONE, not INVISIBLE, so a hidden bar or button takes no layout space.
     */
    void setButtonBarVisible(boolean visible) {
        m_selectBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setFirstButtonVisible(boolean visible) {
        m_btnCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setSecondButtonVisible(boolean visible) {
        m_btnEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setThirdButtonVisible(boolean visible) {
        m_btnDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                m_activity.backAndRelease();
                break;
            // Because of &&, canSave is never called when a required input is missing. The loading
            // dialog appears only after canSave returns true. The method returns true for any
            // item.
            case R.id.item_first:
                if (validateInputs() && canSave()) {
                    submitWithProgress();
                }
                break;
        }

        return true;
    }

    /**
     * Any earlier dialog is dismissed before a new one replaces it, so only the latest is tracked.
     * The dialog gets a 5000 timeout, and on timeout the callback shows a network timeout toast
     * and returns true. The request itself is sent by canSave, not here.
     */
    private void submitWithProgress() {
        dismissLoading();
        m_loadingDialog = new LoadingDialog(m_activity);
        m_loadingDialog.show(m_activity.getStringRes(R.string.web_app_requesting_please_wait), 5000,
                           new LoadingDialog.LoadingDialogCallback() {
                               @Override
                               public boolean onTimeout() {
                                   m_activity.showToastRes(R.string.connect_net_over_time_please_try_later);
                                   return true;
                               }
                           });
    }

    /**
     * Does nothing when no dialog was ever shown. The reference is kept after dismissing.
     */
    void dismissLoading() {
        if (m_loadingDialog != null) {
            m_loadingDialog.dismiss();
        }
    }

    /**
     * Only direct children are visited. CommonEditView is toggled through focusability,
     * CommonViewRL through its enabled state, and other views are left alone.
     */
    void setGroupEditable(ViewGroup viewGroup,  boolean isEditable) {
        int size = viewGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof CommonEditView) {
                view.setFocusable(isEditable);
                view.setFocusableInTouchMode(isEditable);
            } else if(view instanceof CommonViewRL) {
                view.setEnabled(isEditable);
            }
        }
    }

    /**
     * Only items that are both visible and enabled are checked, and addCheckItem enables an item
     * only when it is required. Content counts as missing when it is empty or equals the
     * placeholder text. The first missing item shows its hint toast and stops the loop. With no
     * registered items the method returns true.
     */
    private boolean validateInputs() {
        for (CRMInputItem crmInputItem : m_checkList) {
            if (crmInputItem.getVisibility() == View.VISIBLE && crmInputItem.isEnabled()) {
                String content = crmInputItem.getContent();
                String mustInputText = activity.getStringRes(R.string.click_input_select_input);
                if (content.equals(mustInputText) || TextUtils.isEmpty(content)) {
                    m_activity.showToastRes(crmInputItem.getHintRes());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null field registers nothing, so that widget is never checked. A required field gets the
     * must_input hint, an optional one the placeholder text.
     */
    void addFieldCheck(CRMInputItem crmInputItem, CRMModelFiled filed, int hintStringId) {
        if (filed != null) {
            int textId = -1;
            if (filed.isMustInput()) {
                textId = R.string.must_input;
            } else {
                textId = R.string.click_input_select_input;
            }

            addCheckItem(crmInputItem, filed.isDisplay(), filed.isMustInput(), hintStringId, textId);
        }
    }

    /**
     * Same as addFieldCheck, except the caller picks the displayed hint. Passing -1 keeps the
     * item's current hint.
     */
    void addFieldCheckWithHint(CRMInputItem crmInputItem,  CRMModelFiled filed, int hintStringId, @StringRes int textId) {
        if (filed != null) {
            addCheckItem(crmInputItem, filed.isDisplay(), filed.isMustInput(), hintStringId, textId);
        }
    }

    /**
     * Visibility follows isDisplay and the enabled state follows mustInput. hintStringId is kept
     * for the toast in validateInputs, and textId becomes the shown hint unless it is -1.
     */
    private void addCheckItem(CRMInputItem crmInputItem, boolean isDisplay, boolean mustInput, int hintStringId, int textId) {
        crmInputItem.setVisible(isDisplay);
        crmInputItem.setHintRes(hintStringId);
        crmInputItem.setEnabled(mustInput);

        if (textId != -1) {
            crmInputItem.setHint(activity.getStringRes(textId));
        }

        m_checkList.add(crmInputItem);
    }

    /**
     * Only direct children are visited, so inputs nested in inner groups keep their keyboard.
     */
    void hideKeyboardForInputs(ViewGroup viewGroup) {
        int size = viewGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof CommonEditView || view instanceof EditText) {
                m_activity.closeSoftInput(view);
            }
        }
    }
}
