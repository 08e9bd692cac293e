/*
 * Manages a growing list of editable labelled rows with an add button below them. Rows come from
 * addItem for existing data or from add-button clicks for new entries. Each takes a recycled row
 * view when one is free and inflates a new one otherwise, and the add button is hidden while the
 * count equals itemLimit. A row's remove image shares the same listener; removing a row commits
 * its pending changes, keeps its editor for getLabelEditors and returns the view to the recycle
 * pool.
 */
package com.zallarix.sdk.contact.view.widget.contact;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.view.widget.contact.editor.TypedEditable;
import com.zallarix.sdk.contact.view.widget.contact.editor.TypedValue2;

import java.util.ArrayList;
import java.util.List;

public class CompoundContactItemView extends LinearLayout {
    /**
     * Used when the compoundItemLimit attribute is absent.
     */
    private static final int defaultLimit = 10;   //默认最多添加10条相同的label
    private String tag;

    private LinearLayout itemContainer;
    private View addButton;
    private int compoundLayoutId = ContactResources.LayoutRes.sdk_contact_layout_contact_compound_item_default;
    private int itemLimit = defaultLimit;
    private int itemLayoutId = ContactResources.LayoutRes.sdk_contact_layout_contact_item_phone;
    private int maxItemTextLength;

    /**
     * Editors of removed rows that had changes, committed before removal; getLabelEditors returns
     * them ahead of the attached rows' editors, and nothing in this class clears them.
     */
    private List<TypedEditable<TypedValue2>> removedEditors = new ArrayList<TypedEditable<TypedValue2>>();
    /**
     * Detached row views waiting for reuse; addItem and the add button both take from index 0.
     */
    private List<ContactBaseItemView2> recycledItems = new ArrayList<ContactBaseItemView2>();
    private List<ContactBaseItemView2> attachedItems = new ArrayList<ContactBaseItemView2>();

    private Context context;

    public CompoundContactItemView(Context context) {
        this(context, null);
    }

    public CompoundContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, ContactResources.AttrRes.sdkContactCompoundContactItemViewStyle);
    }

    public CompoundContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, ContactResources.StyleableRes.SDKContactCompoundContactItemView, defStyle, 0);
        tag = ta.getString(ContactResources.StyleableRes.SDKContactCompoundContactItemView_compoundTag);
        compoundLayoutId = ta.getResourceId(ContactResources.StyleableRes.SDKContactCompoundContactItemView_compoundLayout,
                ContactResources.LayoutRes.sdk_contact_layout_contact_compound_item_default);
        // A limit of zero or less means no row can ever be added.
        itemLimit = ta.getInt(ContactResources.StyleableRes.SDKContactCompoundContactItemView_compoundItemLimit, defaultLimit);
        itemLayoutId = ta.getResourceId(ContactResources.StyleableRes.SDKContactCompoundContactItemView_compoundItemLayout,
                ContactResources.LayoutRes.sdk_contact_layout_contact_item_phone);
        maxItemTextLength = ta.getInt(ContactResources.StyleableRes.SDKContactCompoundContactItemView_maxItemText, 0);
        ta.recycle();

        initViews();
        bindAddButton();
    }

    protected void initViews() {
        //add添加一个按钮
        addButton = LayoutInflater.from(context).inflate(compoundLayoutId, this, false);
        // Both views are inserted at index 0, the container second, so it ends up above the add
        // button.
        addView(addButton, 0);
        TextView tagView = (TextView) addButton.findViewById(ContactResources.IdRes.tag);
        if (!TextUtils.isEmpty(tag)) {
            tagView.setText(tag);
        }

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemContainer.setLayoutParams(params);
        addView(itemContainer, 0);
    }

    protected void bindAddButton() {
        // itemClickListener is a field initializer, which Java runs before this constructor body,
        // so it is already set here.
        addButton.setOnClickListener(itemClickListener);
    }

    /**
     * Ignored once the limit is reached. Example with limit 3: the third call hides the add button
     * and a fourth does nothing.
     */
    public void addItem(long tokenId, int infoType, String value, String label) {
        if (attachedItems.size() < itemLimit) {
            ContactBaseItemView2 item;
            if (recycledItems.size() > 0) {
                item = recycledItems.get(0);
                recycledItems.remove(0);
            } else {
                item = createItemView();
            }
            item.setLabelData(tokenId, infoType, label, value);
            // The second argument is a child index; MATCH_PARENT is -1, which appends the row at
            // the end.
            itemContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT);
            attachedItems.add(item);

            if (attachedItems.size() == itemLimit) {
                addButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns a new list on each call, so callers cannot change removedEditors through it.
     */
    public List<TypedEditable<TypedValue2>> getLabelEditors() {
        List<TypedEditable<TypedValue2>> editors;
        if (removedEditors.size() > 0) {
            editors = new ArrayList<TypedEditable<TypedValue2>>(removedEditors);
        } else {
            editors = new ArrayList<TypedEditable<TypedValue2>>();
        }

        for (ContactBaseItemView2 item2 : attachedItems) {
            editors.add(item2.getLabelEditor());
        }
        return editors;
    }

    //CompoundContactItemView   点击事件的处理标记
    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == addButton) {    //点击了"添加"按钮
                if (attachedItems.size() < itemLimit) {
                    ContactBaseItemView2 item = null;
                    if (recycledItems.size() > 0) {
                        item = recycledItems.get(0);
                        recycledItems.remove(0);
                    } else {
                        item = createItemView();
                    }

                    // New rows get no label data here; they only take focus for editing.
                    item.requestEditFocus();
                    //添加一个条目View到itemContainer
                    itemContainer.addView(item, LinearLayout.LayoutParams.MATCH_PARENT);
                    attachedItems.add(item);

                    if (attachedItems.size() == itemLimit) {
                        addButton.setVisibility(View.GONE);
                    }
                }
            } else {  //点击了减号"-"按钮
                // The clicked view's tag must be the row itself, which createItemView hands to
                // setOwnTag.
                ContactBaseItemView2 item = (ContactBaseItemView2) v.getTag();
                if (item.hasChanges()) {
                    item.commit();
                    removedEditors.add(item.getLabelEditor());
                }
                item.resetLabel();
                itemContainer.removeView(item);
                attachedItems.remove(item);
                recycledItems.add(item);

                // Each removal lowers the count by one, so this matches exactly when the count
                // leaves the limit, e.g. 10 to 9 with the default limit.
                if (attachedItems.size() == itemLimit - 1) {
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private ContactBaseItemView2 createItemView() {
        //从itemLayoutId布局创建条目View
        ContactBaseItemView2 item = (ContactBaseItemView2) LayoutInflater.from(context).inflate(itemLayoutId, this, false);
        item.setOwnTag(item);
        // maxItemTextLength defaults to 0, which leaves the length unlimited.
        if (maxItemTextLength > 0) {
            item.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxItemTextLength)});  //限制最大此字数
        }
        // The same listener serves the add button and every row's remove image, telling them apart
        // by identity with addButton.
        item.setImageClickListener(itemClickListener);

        return item;
    }
}
