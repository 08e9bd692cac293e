/*
 * Shows a single text field for editing one personal-info value, with a clear button and an
 * optional hint, and leaves field setup and submission to a ModifyInfo. The view must be created
 * first so editText exists; setModifyInfo then binds the ModifyInfo to the activity and the field.
 * The confirm menu item submits only changed text, and unchanged text simply leaves the screen.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyPersonalInfoActivity;
import com.norraVik.objects.other.modifyPersonInfo.ModifyInfo;

public class ModifyPersonalInfoView extends BaseView {
    ModifyPersonalInfoActivity activity = null;

    EditText editText = null;
    ImageView clearButton = null;

    ModifyInfo modifyInfo = null;

    private TextView hintView = null;

    public ModifyPersonalInfoView() {
        super();
        setLayoutResId(R.layout.modify_personal_info);
    }

    public static ModifyPersonalInfoView create(ModifyPersonalInfoActivity activity) {
        ModifyPersonalInfoView view = new ModifyPersonalInfoView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        editText = (EditText) rootView.findViewById(R.id.et_info);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_del);
        hintView = (TextView) rootView.findViewById(R.id.hintTv);

        bindListeners();

        return rootView;
    }

    /**
     * 设置输入框焦点
     */
    @Override
    public void focusEditText() {
        // Lets the text scroll sideways instead of wrapping onto new lines, then moves input focus
        // into the field.
        editText.setHorizontallyScrolling(true);
        editText.requestFocus();
    }

    /**
     * Must run after onCreateView, because it initialises editText and fills hintView; a null
     * modifyInfo throws at registerActivity.
     */
    public void setModifyInfo(ModifyInfo modifyInfo) {
        this.modifyInfo = modifyInfo;
        modifyInfo.registerActivity(activity);
        modifyInfo.initEditText(editText);

        // A hint resource id of zero or less means no hint, so hintView keeps whatever visibility
        // the layout gives it.
        if (modifyInfo.getHintRes() > 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(modifyInfo.getHintRes());
        }
    }

    private void bindListeners() {
        editText.setOnTouchListener(new EditTouchListener(this));
        editText.addTextChangedListener(new EditTextWatcher(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = (ModifyPersonalInfoActivity) activity;
    }

    @Override
    protected void registerMessageHandler() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackAction();
                break;

            case R.id.item_first:
                // Example: with old content "abc", typing "abc" skips the submit and goes straight
                // back, while typing "abd" calls submit and stays on this screen.
                if (!editText.getText().toString().equals(modifyInfo.getOldContent())) {// 内容无改变不通知服务器
                    modifyInfo.submit(editText.getText().toString());
                } else {
                    activity.onBackAction();
                }

                break;

            default:
                break;
        }
        // The selection is always reported as handled, including ids not matched above.
        return true;
    }
}
