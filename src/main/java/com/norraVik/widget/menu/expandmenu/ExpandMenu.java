/*
 * Builds a sectioned selection menu inside a LinearLayout. addItem registers each section as a
 * type key, a column count, a header label and a keyed list of item labels, and initViews then
 * lays out a header plus rows of equal-width TextViews per section. If the container has no width
 * yet, initViews registers this object as a pre-draw listener, and onPreDraw passes the width
 * through the handler, which unregisters the listener and reruns initViews. Each tap updates
 * selectedItems (type → selected ids) and itemViews, and restyles the view from a Boolean kept in
 * its tag. release drops every reference.
 */
package com.norraVik.widget.menu.expandmenu;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.DimenRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;

import java.util.LinkedList;

public class ExpandMenu implements ViewTreeObserver.OnPreDrawListener {
	private static ExpandMenu instance = null;
	private LinearLayout container;//容器
	/**
	 * Sections in the order addItem was called, which is also their order on screen.
	 */
	private LinkedList<MenuItem2> items;//菜单项(每项占据的个数)
	private BaseActivity activity;
	private Handler handler = null;//handler
	/**
	 * These sizes are read per menu from its own size resources.
	 */
	private int itemSpacing;//间距
	private int rowMargin;//行间距
	private int headerMargin;//头部间距
	private int itemHeight;//item高度
	private int layoutWidth;//容器宽度

	/**
	 * Maps each section type to the ids selected in it; bindItemClick reads a section's list, so
	 * initViews creates any missing list before building that section.
	 */
	private HashList<Integer, LinkedList<Integer>> selectedItems;//被选则项集合
	/**
	 * Per type, starts as every item view of the section; after a single-select tap it holds only
	 * the tapped view, and deselecting removes the view from it.
	 */
	private HashList<Integer, LinkedList<TextView>> itemViews;//item view集合
	/**
	 * Maps type → (item id → label); the label order is the order the items are laid out in.
	 */
	private HashList<Integer, HashList<Integer, String>> itemNames;//item name 集合

	private MenuSizes sizes;


	private ExpandMenu(BaseActivity activity, LinearLayout container, MenuSizes sizes) {
		this.activity = activity;
		this.container = container;
		this.sizes = sizes;
		// The resource ids in sizes are turned into pixels once here, so a later change to sizes
		// has no effect on this menu.
		itemSpacing = activity.getResources().getDimensionPixelSize(sizes.itemSpacing);
		rowMargin = activity.getResources().getDimensionPixelSize(sizes.rowMargin);
		headerMargin = activity.getResources().getDimensionPixelSize(sizes.headerMargin);
		itemHeight = activity.getResources().getDimensionPixelSize(sizes.itemHeight);
		initHandler();
	}


	/**
	 * 初始化数据集合与handler
	 */
	private void initHandler(){
		selectedItems = new HashList<>();
		itemViews = new HashList<>();
		itemNames = new HashList<>();
		items = new LinkedList<>();
		// A Handler built without a Looper argument uses the current thread's looper, so the menu
		// must be created on a thread that has one, normally the UI thread.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Unregistering first stops later pre-draw passes from posting the width again.
				ExpandMenu.this.container.getViewTreeObserver().removeOnPreDrawListener(ExpandMenu.this);
				int width = msg.what;
				// With a zero width the listener is already gone, so nothing is built until
				// initViews is called again.
				if (width > 0) {
					layoutWidth = width;
					initViews();
				}
				return false;
			}
		});
	}

	public static ExpandMenu getInstance(BaseActivity activity, LinearLayout container, MenuSizes sizes) {
		// Returns the stored instance when one is set; otherwise builds a new menu from the given
		// arguments.
		return instance == null ? new ExpandMenu(activity, container, sizes) : instance;
	}


	/**
	 * span is the number of columns per row and names maps item ids to labels; views are only
	 * created later, by initViews.
	 */
	public ExpandMenu addItem(int type, @IntRange(from = 1) int span, @StringRes int typeName, @NonNull HashList<Integer, String> names) {
		itemNames.append(type, names);
		items.add(new MenuItem2(type, span, activity.getStringRes(typeName)));
		return this;
	}

	/**
	 * Stores the caller's map itself, so later taps change it in place; call before initViews for
	 * preselection to show. A null map is replaced by an empty one in initViews.
	 */
	public ExpandMenu setSelectedItems(HashList<Integer, LinkedList<Integer>> alreadySelected) {
		Logger2.wtf("realTimeVoice ", "测试 OfficeAssistantMenuItemData(setAlreadySelectedItem) : ");
		selectedItems = alreadySelected;
		return this;
	}


	public ExpandMenu initViews() {
		if (this.container.getWidth() <= 0) {
			this.container.getViewTreeObserver().addOnPreDrawListener(this);
			container.requestLayout();
		} else {

			// Covers a null passed to setSelectedItems.
			if (selectedItems == null) {
				selectedItems = new HashList<>();
			}
			layoutWidth = container.getWidth();

			Logger2.trace("mirror_zh", "MenuItemData:initViews:117:mLayoutWidth=" + layoutWidth);
			// Clearing first makes a rerun rebuild the layout instead of stacking a second copy.
			container.removeAllViews();

			for (int i = 0; i < items.size(); i++) {
				MenuItem2 item = items.get(i);
				Logger2.trace("mirror_zh", "MenuItemData:initViews:122:item=" + item + "mRetList=" + selectedItems);
				//检查是否该项还没初始化
				if (selectedItems.get(item.getId()) == null) {
					// Sections with no prior selection get an empty list, so bindItemClick can
					// query it.
					selectedItems.append(item.getId(), new LinkedList<Integer>());
				}
				//初始化
				addSection(item.getId(), item.getName(), item.isSelected(), item.getSpan());
			}
			container.requestLayout();
		}
		return this;
	}

	/**
	 * Restyles the tracked views and empties each id list, but keeps every type key in
	 * selectedItems.
	 */
	public void clearSelection() {
		for (int i = 0; i < itemViews.size(); i++) {
			deselectViews(itemViews.getAt(i));
		}
		for (int i = 0; i < selectedItems.size(); i++) {
			selectedItems.getAt(i).clear();
		}
	}

	/**
	 * This is the live map that item taps keep changing, not a snapshot.
	 */
	public HashList<Integer, LinkedList<Integer>> getSelectedItems() {
		return selectedItems;
	}


	private void addSection(int type, String name, boolean multiSelect, int span) {
		//add header
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParams.setMargins(0, headerMargin, 0, 0);

		TextView header = createTextView(false, name, headerParams);
		container.addView(header);

		//init items
		LinearLayout row = createRow();
		LinkedList<TextView> typeItems = new LinkedList<>();
		HashList<Integer, String> names = itemNames.get(type);
		for (int i = 0; i < names.size(); i++) {
			int id = names.keyAt(i);
			String itemName = names.getAt(i);

			// A row closes after every span-th item or at the last item; with 5 names and span 3
			// it closes at i = 2 and i = 4, giving rows of 3 and 2.
			boolean isNextRow = (i + 1) % span == 0 || i + 1 == names.size();
			// Equal widths that fill the row with spacing between items: width 1000, spacing 20
			// and span 3 give (1000 − 40) / 3 = 320, and 3 × 320 + 2 × 20 = 1000.
			int width = (layoutWidth - itemSpacing * (span - 1)) / span;
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, itemHeight);
			// The last item of a row gets no right margin, so the row's total stays within
			// layoutWidth.
			int rightMargin = isNextRow ? 0 : itemSpacing;
			itemParams.setMargins(0, 0, rightMargin, 0);

			Logger2.trace("mirror_zh", "MenuItemData:initOneTypeItem:175:name=" + itemName);
			TextView itemTV = createTextView(true, itemName, itemParams);
			bindItemClick(type, id, multiSelect, itemTV);
			row.addView(itemTV);

			Logger2.trace("mirror_zh", "MenuItemData:initOneTypeItem:180:isNextRow=" + isNextRow);
			if (isNextRow) {
				// A partial last row is still added, because the last item always closes it; an
				// empty name list adds only the header.
				container.addView(row);
				row = createRow();
			}

			typeItems.add(itemTV);
		}
		itemViews.append(type, typeItems);
	}

	private TextView createTextView(boolean isItem, String name, LinearLayout.LayoutParams params) {
		TextView itemTV = new TextView(activity);
		if (isItem) {
			itemTV.setTextSize(18);
			itemTV.setMaxLines(1);
			// valueOf("END") yields TruncateAt.END, so long labels are cut at the end on one line.
			itemTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			itemTV.setGravity(Gravity.CENTER);
		} else {
			itemTV.setTextColor(activity.getColorRes(R.color.activate_staff_text_gray));
			itemTV.setTextSize(14);
			itemTV.setGravity(Gravity.LEFT);
		}
		itemTV.setLayoutParams(params);
		itemTV.setText(name);
		return itemTV;
	}


	private void bindItemClick(final int type, final int id, final boolean multiSelect, final TextView itemTV) {
		// The Boolean tag mirrors this initial state, and onClick and deselectViews read it later.
		boolean selected = selectedItems.get(type).size() != 0 && selectedItems.get(type).contains(id);
		updateItemStyle(selected, itemTV);
		itemTV.setTag(selected);
		itemTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedList<Integer> selectedList = selectedItems.get(type);
				boolean childSelected = (Boolean) v.getTag();
				LinkedList<TextView> typeItemViews = itemViews.get(type);
				if (childSelected) {//反选
					// Deselection removes the view from the tracked list and the id from the
					// selected list.
					typeItemViews.remove(v);
					selectedList.remove((Integer) id);
				} else {//选中
					//单选，反选之前所选
					if (!multiSelect) {
						deselectViews(typeItemViews);
						typeItemViews.clear();
						selectedList.clear();
					}
					typeItemViews.add((TextView) v);
					selectedList.add(id);
				}
				// Flipping the tag after the list changes keeps the next tap's branch in step with
				// the style.
				v.setTag(!childSelected);
				updateItemStyle(!childSelected, (TextView) v);//修改style
			}
		});
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// Each row spans the full measured width, with rowMargin above and below it.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(layoutWidth, itemHeight);
		rowParams.setMargins(0, rowMargin, 0, rowMargin);
		row.setLayoutParams(rowParams);
		return row;
	}

	private void updateItemStyle(boolean selected, TextView itemTV) {
		int textColorId = selected ? R.color.white : R.color.text_black;
		int bgColorId = selected ? R.color.office_assistant_menu_selected : R.color.office_assistant_menu;
		itemTV.setBackgroundColor(activity.getColorRes(bgColorId));
		itemTV.setTextColor(activity.getColorRes(textColorId));
	}

	private void deselectViews(LinkedList<TextView> items) {
		for (TextView view : items) {
			// The cast relies on each view having been given a Boolean tag by bindItemClick.
			if ((Boolean)view.getTag()) {
				view.setTag(false);
				updateItemStyle(false, view);
			}
		}
	}

	/**
	 * Removes the pre-draw listener and any pending width message, then nulls every field; the
	 * menu must not be used after this.
	 */
	public void release(){
		if (container != null) {
			container.getViewTreeObserver().removeOnPreDrawListener(this);
		}
		handler.removeCallbacksAndMessages(null);
		activity = null;
		instance = null;
		container = null;
		if (items != null) {
			items.clear();
		}
		items = null;

		if (itemNames != null) {
			itemNames.clear();
		}
		itemNames = null;

		if (selectedItems != null){
			selectedItems.clear();
		}
		selectedItems = null;

		if (itemViews != null){
			for (int i = 0; i < itemViews.size(); i ++){
				itemViews.getAt(i).clear();
			}
			itemViews.clear();
		}
		itemViews = null;
		container = null;

	}

	@Override
	public boolean onPreDraw() {
		handler.sendEmptyMessage(container.getWidth());
		return false;
	}

	/**
	 * One section: id is the type key shared with itemNames, itemViews and selectedItems, and
	 * isSelected is passed to addSection as its multi-select flag.
	 */
	private class MenuItem2 {
		private int id;
		private String name;
		private int span;
		private boolean selected = false;

		MenuItem2(int id, int span, String name) {
			this.id = id;
			this.name = name;
			this.span = span;
		}

		int getSpan() {
			return span;
		}

		int getId() {
			return id;
		}

		String getName() {
			return name;
		}

		boolean isSelected() {
			return selected;
		}
	}

	/**
	 * 尺寸
	 */
	public static class MenuSizes {

		@DimenRes
		//间距
		private int itemSpacing;
		@DimenRes
		//行间距
		private int rowMargin;
		@DimenRes
		//头部间距
		private int headerMargin;
		@DimenRes
		//item高度
		private int itemHeight;

		/**
		 * Takes dimension resource ids, not pixel values; ExpandMenu resolves them to pixels.
		 */
		public MenuSizes(@DimenRes int itemSpacing, @DimenRes int rowMargin,
		                 @DimenRes int headerMargin, @DimenRes int itemHeight) {
			this.itemSpacing = itemSpacing;
			this.rowMargin = rowMargin;
			this.headerMargin = headerMargin;
			this.itemHeight = itemHeight;
		}
	}
}
