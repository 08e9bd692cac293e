/*
 * Builds one contact field row in code: a title on the left taking one part of the width, a thin
 * divider, and an editor area taking three parts, optionally followed by an arrow widget. The
 * constructor reads the styled attributes first, then initViews lays out the views and bindData
 * fills them, so both steps see the attribute values. Edits flow into an Editable2 through a text
 * watcher that stores the trimmed text. setValue swaps in a new editor holding a token id and a
 * value, and getEditor returns whichever editor is current.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.view.widget.contact.editor.ContactValue;
import com.zallarix.sdk.contact.view.widget.contact.editor.Editable2;
import com.zallarix.sdk.contact.view.widget.contact.editor.SimpleEditor;

public class ContactBaseItemView1 extends LinearLayout {
    /**
     * Maps the item1InputType attribute code to an Android input type. Code 2 gives an
     * email-address text field, and a code not in the map reads back as 0 and leaves the editor's
     * input type unchanged.
     */
    protected static SparseIntArray inputTypeMap = new SparseIntArray();

    static {
        inputTypeMap.put(1, 3);
        inputTypeMap.put(2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputTypeMap.put(3, 160);
    }

    protected Context context;
    private TextView titleView;
    private EditText valueEditor;
    private Editable2<ContactValue> editor;

    private String tag;
    private boolean editable = true; //默认可以编辑
    private String info;
    private String hint;
    private int inputType;
    private boolean singleLine = false;
    private int maxLength;
    private int widgetLayoutId;

    public ContactBaseItemView1(Context context) {
        this(context, null);
    }

    public ContactBaseItemView1(Context context, AttributeSet attrs) {
        this(context, attrs, ContactResources.AttrRes.sdkContactBaseItemView1Style);
    }

    public ContactBaseItemView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, ContactResources.StyleableRes.SDKContactBaseItemView1, defStyle, 0);
        // Defaults to 0, which leaves the length of the value unlimited.
        maxLength = ta.getInt(ContactResources.StyleableRes.SDKContactBaseItemView1_maxText, 0);
        tag = ta.getString(ContactResources.StyleableRes.SDKContactBaseItemView1_item1Tag);
        // False only removes focus from the editor in bindData.
        editable = ta.getBoolean(ContactResources.StyleableRes.SDKContactBaseItemView1_item1Editable, true);
        // 0 means no input type is applied.
        inputType = ta.getInt(ContactResources.StyleableRes.SDKContactBaseItemView1_item1InputType, 0);
        singleLine = ta.getBoolean(ContactResources.StyleableRes.SDKContactBaseItemView1_item1SingleLine, false);
        info = ta.getString(ContactResources.StyleableRes.SDKContactBaseItemView1_item1Info); //用户信息
        hint = ta.getString(ContactResources.StyleableRes.SDKContactBaseItemView1_item1Hint);
        // Only compared against 0 in initViews; the layout inflated there is always the arrow
        // layout.
        widgetLayoutId = ta.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView1_item1WidgetLayout, 0);
        ta.recycle();

        initViews(context, attrs);
        bindData();
    }

    public void setMinLines(int minLines) {
        valueEditor.setMinLines(minLines);
    }

    @Override
    public void setGravity(int gravity) {
        // Applies to the value editor, not to this layout. The null check covers calls made before
        // initViews has created the editor.
        if (valueEditor != null) {
            valueEditor.setGravity(gravity);
        }
    }

    //联系人信息的布局
    protected void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        int padding = context.getResources().getDimensionPixelSize(ContactResources.DimenRes.sdk_contact_dividerWidth3);
        //tag ,例如电话，生日
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17); //17号字体
        titleView.setTextColor(getResources().getColor(ContactResources.ColorRes.sdk_contact_contact_tag_color));
        // Zero width with weights 1 and 3 splits the space left after the divider one to three
        // between title and value.
        LinearLayout.LayoutParams subParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams1.weight = 1;
        subParams1.leftMargin = padding;
        subParams1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(subParams1);
        // The int argument is a child index; MATCH_PARENT is -1, so each view is appended and the
        // order stays title, divider, value container.
        addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT);

        //分割线
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(ContactResources.ColorRes.sdk_contact_bg_color));
        divider.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(ContactResources.DimenRes.sdk_contact_dividerWidth1), LinearLayout.LayoutParams.MATCH_PARENT));
        addView(divider, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout valueContainer = new LinearLayout(context);
        valueContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams subParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams3.weight = 3; //右边值，权重平分为3分
        subParams3.gravity = Gravity.CENTER_VERTICAL;
        valueContainer.setLayoutParams(subParams3);
        addView(valueContainer, LinearLayout.LayoutParams.MATCH_PARENT);

        //值的显示输入显示view
        valueEditor = new EditText(context);
        // Removes the editor's default background.
        valueEditor.setBackgroundDrawable(null);
        if (singleLine) {
            valueEditor.setSingleLine(true);
        }
        if (maxLength > 0) {
            valueEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        LinearLayout.LayoutParams subParams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams5.weight = 1;
        subParams5.leftMargin = padding;
        subParams5.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        valueEditor.setLayoutParams(subParams5);
        valueContainer.addView(valueEditor, LinearLayout.LayoutParams.MATCH_PARENT);

        if (widgetLayoutId != 0) {
            View widgetView = LayoutInflater.from(this.context).inflate(ContactResources.LayoutRes.sdk_contact_layout_contact_item_widget_arrow, this, false);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.rightMargin = padding;
            widgetView.setLayoutParams(param);
            valueContainer.addView(widgetView, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    protected void bindData() {
        // A missing or empty item1Tag fails construction with a RuntimeException.
        if (tag == null || TextUtils.isEmpty(tag)) {
            throw new RuntimeException("please asset the tag string value!!!");
        }
        //设置tag值  例如“电话”，生日
        titleView.setText(tag);

        // Info text takes priority; the hint and its fixed light color are applied only when info
        // is empty.
        if (info != null && !TextUtils.isEmpty(info)) {
            valueEditor.setText(info);
        } else if (hint != null && !TextUtils.isEmpty(hint)) {
            valueEditor.setHint(hint);
            valueEditor.setHintTextColor(0xffdedede);
        }

        if (inputType != 0) {
            int it = inputTypeMap.get(inputType);
            if (it != 0) {
                valueEditor.setInputType(it);
            }
        }

        // Not editable means not focusable, so the user cannot type, though setValue can still
        // change the text.
        if (!editable) {
            valueEditor.setFocusable(false);
            valueEditor.setFocusableInTouchMode(false);
        }

        // Starts with no value. The watcher is attached after the info text is set, so that
        // initial text does not reach this editor; later edits do.
        editor = new SimpleEditor(null);
        valueEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores trimmed text, so " 123 " is stored as "123".
                editor.setValue(s.toString().trim());
            }
        });
    }

    /**
     * The new editor is set before setText fires the watcher, so it receives the trimmed text.
     */
    public void setValue(long tokenId, String value) {
        ContactValue itemValue = new ContactValue(tokenId, value);
        editor = new SimpleEditor(itemValue);
        valueEditor.setText(value);
    }

    /**
     * An instance fetched before setValue stops receiving edits once setValue replaces it, because
     * the watcher reads the field at each change.
     */
    public Editable2<ContactValue> getEditor() {
        return editor;
    }
}
