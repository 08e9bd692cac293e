/*
 * Builds one editable contact row made of a label spinner, a thin divider, a text field and a
 * trailing icon, each set up from styled attributes. Edits go into a TypedEditable built around a
 * TypedValue2. Typed text becomes its value. When the spinner offers several entries, the picked
 * entry becomes its type and label. setLabelData swaps in a fresh editor and loads the row, and
 * resetLabel calls it during construction, so the editor exists before any listener fires. Rows
 * whose input type maps to the phone class get a number-formatting watcher, attached after each
 * programmatic text load.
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.util.PhoneNumberWatcher;
import com.zallarix.sdk.contact.view.widget.contact.editor.TypedEditable;
import com.zallarix.sdk.contact.view.widget.contact.editor.TypedEditor;
import com.zallarix.sdk.contact.view.widget.contact.editor.TypedValue2;

/**
 * 联系人详情 模板 SPINNER | EDITTEXT | icon
 */
public class ContactBaseItemView2 extends LinearLayout {
    protected Context context;
    private Spinner spinner;
    private EditText editText;
    private ImageView imageView;
    private String[] spinnerItems;
    private int spinnerEntryResId;
    private String hint;
    private int iconResId;
    private int spinnerLayoutResId;
    private int spinnerDropdownResId;
    private int inputType;
    /**
     * Replaced by a new TypedEditor on every setLabelData call. Both the text listener and the
     * spinner listener write into it, so it must be set before either can fire.
     */
    private TypedEditable<TypedValue2> labelEditor;
    /**
     * Created once and reused. It is detached before each programmatic setText and attached again
     * afterwards, so at most one instance is ever attached.
     */
    private PhoneNumberWatcher textWatcher;

    /**
     * Maps the item2InputType attribute value to an EditText input type. Keys that are not present
     * read back as 0, which both callers treat as leaving the default.
     */
    protected static SparseIntArray inputTypes = new SparseIntArray();

    static {
        inputTypes.put(1, InputType.TYPE_CLASS_PHONE);
        inputTypes.put(2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        inputTypes.put(3, 160);
    }


    public ContactBaseItemView2(Context context) {
        this(context, null);
    }

    public ContactBaseItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, ContactResources.AttrRes.sdkContactBaseItemView2Style);
    }

    /**
     * Reads the row settings with defStyleAttr as the default style, then builds and wires the
     * children. initViews must run first because setupViews uses the spinner, text field and icon
     * that it creates.
     */
    public ContactBaseItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, ContactResources.StyleableRes.SDKContactBaseItemView2, defStyleAttr, 0);
        spinnerEntryResId = a.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView2_item2SpinnerEntry, 0);
        hint = a.getString(ContactResources.StyleableRes.SDKContactBaseItemView2_item2Hint);
        iconResId = a.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView2_item2Drawable, 0);
        spinnerLayoutResId = a.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView2_item2SpinnerLayout, 0);
        spinnerDropdownResId = a.getResourceId(ContactResources.StyleableRes.SDKContactBaseItemView2_item2SpinnerDropdownLayout, 0);
        // A value of 0 means setupViews applies no input type and setLabelData attaches no phone
        // watcher.
        inputType = a.getInt(ContactResources.StyleableRes.SDKContactBaseItemView2_item2InputType, 0);
        a.recycle();

        initViews(context, attrs);
        setupViews();
    }

    protected void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(true);
        setFocusableInTouchMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The same margin is used left of the spinner, left of the text field and right of the
        // icon.
        int leftMargin = context.getResources().getDimensionPixelSize(ContactResources.DimenRes.sdk_contact_dividerWidth3);

        spinner = new Spinner(context);
        LinearLayout.LayoutParams ll0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spinner has weight 1 against the container's 3, so leftover width splits about 1:3.
        // For example, 400px left after the divider gives roughly 100px and 300px.
        ll0.weight = 1f;
        ll0.leftMargin = leftMargin;
        ll0.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        spinner.setLayoutParams(ll0);
        addView(spinner, ll0);

        //divider
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(ContactResources.ColorRes.sdk_contact_bg_color));
        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(ContactResources.DimenRes.sdk_contact_dividerWidth1), LinearLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(ll1);
        addView(divider, ll1);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.weight = 3f;
        ll2.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(ll2);
        addView(container, ll2);

        editText = new EditText(context);
        // Removing the default background drops the EditText underline.
        editText.setBackgroundDrawable(null);
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 and width 0, the text field fills whatever the container leaves beside the
        // icon.
        ll3.weight = 1f;
        ll3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ll3.leftMargin = leftMargin;

        editText.setLayoutParams(ll3);
        container.addView(editText, ll3);

        imageView = new ImageView(context);
        LayoutParams ll4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll4.rightMargin=leftMargin;
        ll4.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(ll4);
        container.addView(imageView);

    }

    @SuppressWarnings("unchecked")
    protected void setupViews() {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text trimmed, so " 123 " becomes "123". This also fires for the
                // setText in setLabelData, which runs only after labelEditor has been replaced.
                labelEditor.setValue(s.toString().trim());
            }
        });

        if (spinnerEntryResId != 0) {
            spinnerItems = context.getResources().getStringArray(spinnerEntryResId);
            ArrayAdapter spinnerAdapter = null;
            if (spinnerLayoutResId!=0){
                spinnerAdapter = new ArrayAdapter<>(context, spinnerLayoutResId, spinnerItems);
            }else {
                spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerItems);
            }
            if (spinnerDropdownResId!=0){
                spinnerAdapter.setDropDownViewResource(spinnerDropdownResId);
            }else{
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            spinner.setAdapter(spinnerAdapter);
            // With several entries, a selection sets the type to the position and the label to the
            // entry text. For example, position 2 of {Home, Work, Mobile} gives (2, "Mobile").
            // With a single entry, no listener is attached and the spinner is shown disabled
            // without a background.
            if (spinnerItems.length > 1) {//spinner设置多个选项
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        labelEditor.setTypeAndValue(position, spinnerItems[position]);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {//spinner设置一个固定选项
                spinner.setEnabled(false);
                spinner.setBackgroundDrawable(null);
            }
        }

        if (hint != null && !TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        // Creates the initial editor. It must come after spinnerItems is loaded so that the first
        // entry can serve as the default label name.
        resetLabel();

        // An unmapped attribute value, where get returns 0, keeps the EditText default input type.
        // For example, 2 gives email-address text input.
        if (this.inputType != 0) {
            int inputType = inputTypes.get(this.inputType);
            if (inputType != 0) {
                editText.setInputType(inputType);
            }
        }

        if (iconResId!=0) {
            imageView.setBackgroundResource(iconResId);
        }

    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    /**
     * The click listener receives the icon view, so it can read this tag back with getTag.
     */
    public void setOwnTag(Object tag) {
        imageView.setTag(tag);
    }

    public void setImageDrawable(int drawableId) {
        imageView.setBackgroundResource(drawableId);
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared through this method.
     */
    public void setImageClickListener(OnClickListener onClickListener){
        if (onClickListener!=null){
            imageView.setOnClickListener(onClickListener);
        }
    }
    /**
     * 设置spinner数据及编辑框数据
     */
    public void setLabelData(long id, int labelId, String labelName, String data) {

        // A fresh editor is made on each call. References obtained earlier from getLabelEditor
        // keep pointing at the old one.
        TypedValue2 typedValue = new TypedValue2(id, labelId, labelName, data);
        labelEditor = new TypedEditor(typedValue);


        // labelId is used directly as the adapter position, so label ids must follow the order of
        // the spinner entries.
        spinner.setSelection(labelId);


        // Detaching first keeps the phone watcher from reformatting the loaded data and avoids
        // attaching it twice on repeated calls.
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }

        // Triggers the text listener, which writes the trimmed data into the new editor.
        editText.setText(data);

        // 如果号码类型为电话，添加TextWatcher 格式化号码
        int lInputType = inputTypes.get(inputType);
        // Only attribute value 1 maps to TYPE_CLASS_PHONE, so every other value, including 0, gets
        // no phone watcher.
        if (lInputType != 0) {
            if (lInputType == InputType.TYPE_CLASS_PHONE) {
                if (textWatcher == null) {
                    textWatcher = new PhoneNumberWatcher();
                }

                editText.addTextChangedListener(textWatcher);
            }
        }


    }

    /**
     * Never null after construction, because setupViews calls resetLabel.
     */
    public TypedEditable<TypedValue2> getLabelEditor() {
        return labelEditor;
    }

    public boolean hasChanges() {
        return labelEditor.hasValue();
    }

    /**
     * Delegates to the editor made by the latest setLabelData call.
     */
    public void commit() {
        labelEditor.commit();
    }

    public void resetLabel() {
        // Loads id 0, position 0, the first entry name (or null when there are no entries) and
        // null data. For example, entries {Mobile, Home} give (0, 0, "Mobile", null).
        setLabelData(0, 0, (spinnerItems != null && spinnerItems.length > 0) ? spinnerItems[0] : null, null);
    }
}
