/*
 * Supplies the grid cells of an on-screen keypad from a list of key items, inflating one cell
 * layout per key and reusing recycled cells through a holder kept in the view tag. The holder
 * picks what a cell shows from two inputs: the key label, which may be the literal "delete",
 * empty, or any other text, and the keyboard type fixed at construction. Type 0 shows a label with
 * a sub-label on a selector background, and type 1 shows one digit text.
 */
package com.norraVik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.widget.KeyBoardLayout;

import java.util.ArrayList;

public class KeyboardAdapter extends BaseAdapter{
	private ArrayList<KeyBoardLayout.KeyItem> keys;
	private LayoutInflater inflater = null;
	/**
	 * Decides the cell style in bind; only 0 and 1 are handled, so with any other value a delete
	 * or normal key sets no text and no background.
	 */
	private int keyboardType = 0;
	private Context context;
	@Override
	public Object getItem(int position) {
		return getKey(position);
	}
	
	public KeyboardAdapter(Context context,LayoutInflater inflater,ArrayList<KeyBoardLayout.KeyItem> keys,int keyboardType){
		this.keyboardType = keyboardType;
		this.keys = keys;
		this.context = context;
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks for no cells.
		return (keys == null) ? 0 : keys.size();
	}
	
	public KeyBoardLayout.KeyItem getKey(int position) {
		// Only the null list is guarded; a position outside the list still throws from
		// ArrayList.get.
		return (keys == null) ? null : keys.get(position);
	}
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyViewHolder holder = null;
		View view = null;
		// Mirrors getCount, which reports 0 for a null list, so this branch is a fallback only.
		if(keys == null){
			return null;
		}
		if (convertView == null) {
			// Inflated against the parent without attaching, so the grid's layout params apply
			// while the grid adds the view itself.
			view = inflater.inflate(R.layout.item_gridview_keyboard,
					parent, false);
			holder = new KeyViewHolder(view);
			view.setTag(holder);
		}else {
			holder = (KeyViewHolder) convertView.getTag();
			view = convertView;
		}
		// Every call rebinds, because a recycled cell may still show another key's visibility and
		// background.
		holder.bind(keys.get(position));
		return view;
	}
	
	class KeyViewHolder{
		private TextView keyText;
		private TextView engKeyText;
		private LinearLayout letterLayout;
		private ImageView deleteIcon;
		private RelativeLayout itemLayout;
		private TextView digitalText;
		private TextView deleteText;
		private KeyViewHolder(View view){
			keyText = (TextView) view.findViewById(R.id.keyTv);
			engKeyText = (TextView) view.findViewById(R.id.engKeyTv);
			letterLayout = (LinearLayout) view.findViewById(R.id.letterLl);
			deleteIcon = (ImageView) view.findViewById(R.id.deleteIv);
			itemLayout = (RelativeLayout) view.findViewById(R.id.itemRl);
			digitalText = (TextView) view.findViewById(R.id.digitalTv);
			deleteText = (TextView) view.findViewById(R.id.deleteTv);
		}
		void bind(KeyBoardLayout.KeyItem keyItem){
			// The label must not be null here, as equals is called on it directly.
			if(keyItem.getLabel().equals("delete")){
				if(keyboardType == 1){
					letterLayout.setVisibility(View.GONE);
					digitalText.setVisibility(View.GONE);
			        deleteIcon.setVisibility(View.GONE);
			        deleteText.setVisibility(View.VISIBLE);
			        deleteText.setBackgroundResource(R.drawable.input_code_selector);
				}else if(keyboardType == 0){
			        // INVISIBLE rather than GONE keeps the letter and digit views taking space, so
			        // the delete icon stays in the same place as in other cells.
			        letterLayout.setVisibility(View.INVISIBLE);
			        digitalText.setVisibility(View.INVISIBLE);
			        deleteText.setVisibility(View.GONE);
			        deleteIcon.setVisibility(View.VISIBLE);
			        itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector_gray));
				}
			}else if(TextUtils.isEmpty(keyItem.getLabel())){
				deleteIcon.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				letterLayout.setVisibility(View.GONE);
				digitalText.setVisibility(View.GONE);
				if(keyboardType == 1){
					itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transpant));
				}else if(keyboardType == 0){
					itemLayout.setBackgroundColor(context.getResources().getColor(R.color.input_bg_color));
				}
			}else{
				deleteIcon.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				// Both delete views are already hidden above, so each case only switches between
				// the letter layout and the digit text.
				switch(keyboardType){
				case 0:
					digitalText.setVisibility(View.GONE);
			        letterLayout.setVisibility(View.VISIBLE);
			        keyText.setText(keyItem.getLabel());
			        engKeyText.setText(keyItem.getSubLabel());
			        itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.set_code_selector));
			        break;
				case 1:
					letterLayout.setVisibility(View.GONE);
			        digitalText.setVisibility(View.VISIBLE);
			        digitalText.setText(keyItem.getLabel());
			        digitalText.setBackgroundResource(R.drawable.input_code_selector);
			        break;
				default:
					break;
				}
			}
		}
	}
	
}
