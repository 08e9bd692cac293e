/*
 * Generic one-field editor whose behaviour comes from a ModifyInfo object. setModifyInfo gives the
 * EditText to ModifyInfo to set up, registers the activity for its background messages and shows
 * its hint if it has one. While typing, the clear button and header item 0 follow whether the
 * field is empty. Confirm closes the screen when the text equals the old content, and otherwise
 * passes the text to ModifyInfo.submit. setModifyInfo must be called after onCreateView, since it
 * uses infoEdit and hintView.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyStringDataActivity;
import com.norraVik.serialization.modifyStringData.ModifyInfo;

public class ModifyStringDataView extends BaseView
{
    private ModifyStringDataActivity modifyStringDataActivity = null;

    private EditText infoEdit = null;
    private ImageView clearButton = null;
    /**
     * Must be set before the user types or confirms, because the text watcher and the confirm
     * handler both dereference it.
     */
    private ModifyInfo modifyInfo = null;
    private TextView hintView = null;

    public ModifyStringDataView()
    {
        this.setLayoutResId(R.layout.modify_personal_info);
    }

    public static ModifyStringDataView create(ModifyStringDataActivity activity)
    {
        ModifyStringDataView view = new ModifyStringDataView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.infoEdit = (EditText) this.rootView.findViewById(R.id.et_info);
        this.clearButton = (ImageView) this.rootView.findViewById(R.id.iv_del);
        this.hintView = (TextView) this.rootView.findViewById(R.id.hintTv);

        this.initListeners();

        return this.rootView;
    }

    @Override
    public void onViewStop()
    {
        this.infoEdit.setHorizontallyScrolling(true);
        this.infoEdit.requestFocus();
    }

    public void setModifyInfo(ModifyInfo modifyInfo)
    {
        this.modifyInfo = modifyInfo;
        // Uses the typed activity field, so attachActivity must have run before this call.
        this.modifyInfo.registerBackgroundMsgHandler(this.modifyStringDataActivity);
        this.modifyInfo.initEditText(this.infoEdit);

        int hintRes = this.modifyInfo.getHintRes();
        // Only a positive resource id shows the hint. With 0 the hint view keeps its layout
        // visibility.
        if (hintRes > 0)
        {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(hintRes);
        }
    }

    private void initListeners()
    {
        this.infoEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // 解决文本输入框的滚动与父控件的滚动冲突问题
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch to the EditText's own handling. Only the
                // parent's interception is blocked.
                return false;
            }
        });

        this.infoEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Example: the field becomes "" gives isTextEmpty true, so the clear button is
                // hidden. Item 0 is then enabled only if isAbleConfirmNone returns true.
                boolean isTextEmpty = s.length() <= 0;
                ModifyStringDataView.this.clearButton.setVisibility(isTextEmpty ? View.GONE : View.VISIBLE);
                // Non-empty text always enables header item 0. Empty text enables it only when
                // ModifyInfo allows confirming nothing.
                ModifyStringDataView.this.modifyStringDataActivity.getHeadMenu().setItemEnabled(0, ModifyStringDataView.this.modifyInfo.isAbleConfirmNone() || !isTextEmpty);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        this.clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting empty text fires onTextChanged, which hides this button and re-checks
                // header item 0.
                ModifyStringDataView.this.infoEdit.setText("");
            }
        });
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // No identity check here. The cast throws ClassCastException for any other activity type.
        super.attachActivity(activity);
        this.modifyStringDataActivity = (ModifyStringDataActivity) activity;
    }

    @Override
    protected void registerMessageHandler()
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                this.modifyStringDataActivity.backAndRelease();
                break;
            }
            case R.id.item_first:
            {
                // Submits only when the text differs from ModifyInfo's old content.
                if (this.infoEdit.getText().toString().equals(this.modifyInfo.getOldContent()))
                {
                    this.modifyStringDataActivity.backAndRelease();
                }
                else
                {
                    // The view does not close itself after submitting. What follows is left to
                    // submit and the background handler registered in setModifyInfo.
                    this.modifyInfo.submit(this.activity, this.infoEdit.getText().toString());
                }
                break;
            }
        }
        return true;
    }

}
