/*
 * Shows a fixed two-row list of emoticon sets. Row 0 is the built-in face set with its switch
 * hidden. Row 1 is the emoji set with a check-style switch. Tapping the switch flips the
 * adapter-wide showCheckbox flag, redraws the icon and reports the new state and row to the
 * listener. Views are looked up on each bind instead of being held by the holder.
 */
package com.norraVik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.emoticon.BitmapCache;

/**
 * 表情Adapter
 */

public class EmoticonAdapter extends RecyclerView.Adapter {

	private Context context;
	private EmoticonSwitchListener listener;
	/**
	 * Starts at the constructor's value; only row 1 reads it and flips it, so it is the emoji
	 * switch's state.
	 */
	private boolean showCheckbox;

	public interface EmoticonSwitchListener {
		void onSwitchToggled(View v, boolean isChecked, int pos);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindHolder((EmoticonViewHolder) viewHolder, i);
	}

	public void setListener(EmoticonSwitchListener listener) {
		this.listener = listener;
	}

	public EmoticonAdapter(BaseActivity activity, boolean showCheckbox) {
		this.context = activity;
		this.showCheckbox = showCheckbox;
	}

	class EmoticonViewHolder extends RecyclerView.ViewHolder {

		EmoticonViewHolder(View itemView) {
			super(itemView);
		}

		void bind(final int pos) {
			// The holder stores no view references, so each bind finds its views again inside
			// itemView.
			final ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_emoticon);
			TextView contentView = (TextView) itemView.findViewById(R.id.tv_emoticon_name);
			final ImageView switchView = (ImageView) itemView.findViewById(R.id.switch_emoticon);

			// pos matches the two fixed rows counted by getItemCount.
			switch(pos) {

				case 0: {
					iconView.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, "png_face/#01.png"));
					contentView.setText(context.getString(R.string.baozi));
					switchView.setVisibility(View.GONE);
					break;
				}
				case 1: {
					iconView.setImageBitmap(BitmapCache.getInstance().loadBitmap(context, "png_emoji/1f601.png"));
					contentView.setText(context.getString(R.string.emoji));
					switchView.setVisibility(View.VISIBLE);
					switchView.setImageResource(showCheckbox ? R.drawable.check : R.drawable.uncheck);
					// A new listener is set on each bind, capturing that bind's pos and
					// switchView.
					switchView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flipping the shared flag before redrawing means a later rebind of
							// row 1 shows the same state.
							showCheckbox = !showCheckbox;
							switchView.setImageResource(showCheckbox ? R.drawable.check : R.drawable.uncheck);
							if (listener != null) {
								listener.onSwitchToggled(v, showCheckbox, pos);
							}
						}
					});
				}

				default:
					break;

			}

		}
	}

	public EmoticonViewHolder createHolder(ViewGroup parent, int position) {
		return new EmoticonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoticon_list, parent, false));
	}

	public void bindHolder(EmoticonViewHolder holder, int position) {
		holder.bind(position);
	}


	@Override
	public int getItemCount() {
		// Always two rows, matching the two cases handled in bind.
		return 2;
	}
}
