/*
 * Base for drop-down popup menus built on the menu_base_expand layout, which holds seven fixed
 * item slots. Subclasses supply the item count, labels, icons, red hints and click handling.
 * showAtLocation asks isItemShown for each position and hides the slots it rejects. It gives each
 * shown slot a background by whether it is first, last, the only one or in between. The popup is
 * sized from the number of shown items. One click handler reads the position from the tapped
 * item's tag and dismisses the menu when onItemClick returns true.
 */
package com.norraVik.widget.menu.expandmenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.menu.BasePopupMenu;

public abstract class BaseExpandMenu extends BasePopupMenu implements View.OnClickListener {
	/**
	 * Layout ids of the seven item slots; position i binds to itemIds[i], which caps a menu at
	 * seven items.
	 */
	private final static int[] itemIds = new int[]{
			R.id.iFirst, R.id.iSecond, R.id.iThird, R.id.iFourth, R.id.iFifth, R.id.iSixth, R.id.iLast
	};
	/**
	 * Number of shown items, recomputed by updateVisibleItems on each showAtLocation.
	 */
	private int visibleCount = 0;

	BaseExpandMenu(BaseActivity activity){
		super(activity, R.layout.menu_base_expand);
	}

	@Size(min = 2, max = 7)
	protected abstract int getItemCount();

	/**
	 * Package-private default that shows every item; subclasses in this package override it to
	 * hide items.
	 */
	boolean isItemShown(int position){
		return true;
	}

	protected abstract boolean onItemClick(int position);

	protected abstract void bindLabel(TextView tv, int position);

	protected abstract boolean hasIcon(int position);

	@DrawableRes
	protected abstract int getIconRes(int position);

	protected abstract boolean hasRedHint(int position);

	private void updateVisibleItems(){
		int count = getItemCount();
		// Counts above seven are clamped to the slot count. Slots past a smaller count are never
		// bound and keep the layout's own state.
		count = count > 7 ? 7 : count;
		visibleCount = count;
		int first = -1;
		int last = -1;
		boolean visibleFlags[] = new boolean[count];
		for (int position = 0; position < count; position++) {
			visibleFlags[position] = isItemShown(position);
			// first is the lowest shown position and last the highest shown after it; last stays
			// -1 when only one item is shown.
			if(visibleFlags[position]){
				if(first < 0){
					first = position;
				}else{
					last = position;
				}
			}else{
				visibleCount = visibleCount - 1;
			}
		}

		// With no shown items, nothing is bound and visibleCount is 0, which showAtLocation logs
		// as an error instead of showing.
		if(first >= 0){
			for (int position = 0; position < count; position++) {
				bindItem(position, visibleFlags[position], getItemPosition(position, first, last));
			}
		}
	}

	/**
	 * Returns a background kind: 2 for a lone item, 1 for the first of several, 3 for the last,
	 * and 0 otherwise. Example: shown positions 0, 2 and 4 give 1, 0 and 3.
	 */
	private int getItemPosition(int position, int first, int last){
		int ret = 0;
		if(last < 0){
			if(position == first){
				ret = 2;
			}
		}else{
			if(position == first){
				ret = 1;
			}else if(position == last){
				ret = 3;
			}
		}
		return ret;
	}

	private void bindItem(int position, boolean show, int itemPosition){
		View itemLayout = contentView.findViewById(itemIds[position]);
		RelativeLayout btn = (RelativeLayout)itemLayout.findViewById(R.id.rlMenuItem);
		ImageView imgIcon = (ImageView)btn.findViewById(R.id.ivMenuItem);
		TextView label = (TextView)btn.findViewById(R.id.tvMenuItem);
		ImageView imgRedHint = (ImageView)btn.findViewById(R.id.ivMenuItemRedHint);

		// onClick reads this position tag back to call onItemClick.
		btn.setTag(position);
		// The icon is only ever made visible here. When hasIcon is false, the icon keeps whatever
		// visibility the layout gave it.
		if(hasIcon(position)){
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(getIconRes(position));
		}
		bindLabel(label, position);
		imgRedHint.setVisibility(hasRedHint(position) ? View.VISIBLE : View.GONE);
		btn.setOnClickListener(this);

		// 根据分组信息绑定背景
		if(!show){
			itemLayout.setVisibility(View.GONE);
		}else{
			itemLayout.setVisibility(View.VISIBLE);
			int bgRes = 0;
			switch (itemPosition){
				case 0:
					bgRes = R.drawable.cc_layout_bg_white;
					break;
				case 1:
					bgRes = R.drawable.menu_up_click;
					break;
				case 2:
					bgRes = R.drawable.menu_up_down_click;
					// Lone items and last items hide their separator line; first and middle items
					// keep it.
					btn.findViewById(R.id.vMenuItemSepLine).setVisibility(View.GONE);
					break;
				case 3:
					bgRes = R.drawable.menu_down_click;
					btn.findViewById(R.id.vMenuItemSepLine).setVisibility(View.GONE);
					break;
			}
			btn.setBackgroundResource(bgRes);
		}
	}

	@Override
	public void showAtLocation(View anchorView) {
		updateVisibleItems();
		if(visibleCount == 0){
			Logger2.error("debugTest", "BaseExpandMenu(show) :height error ");
		}else{
			// Passes visibleCount * 80 and 0 to showAsDropDown; for example, three shown items
			// give 240.
			this.showAsDropDown(anchorView, visibleCount * 80, 0);
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Clicks on views without an Integer tag are ignored.
		if(tag == null || !(tag instanceof Integer)){
			return;
		}
		int position = ((Integer)tag).intValue();
		// onItemClick returns whether the menu should close.
		if(onItemClick(position)){
			dismiss();
		}
	}
}
