/*
 * Shows or hides a fixed history hint layout in a chat row; no message content is bound into it,
 * so visibility is its only state.
 */
package com.norraVik.widget.msgitem;

import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.viewData.ChatMsgViewData;

public class FakeHintHolder extends MsgItemHolder {

	private RelativeLayout hintView = null;

	public FakeHintHolder(BaseActivity activity, ChatMessageAdapter adapter, View itemView) {
		super(activity, adapter, itemView, 0);
		this.activity = activity;
		this.itemView = itemView;

		initView();
	}

	private void initView() {
		this.hintView = (RelativeLayout) itemView.findViewById(R.id.fake_msg_hint_history);
	}

	@Override
	protected void bindData(ChatMsgViewData vData) {

	}

	@Override
	public void setVisible(boolean visibly) {
		// GONE rather than INVISIBLE, so a hidden hint takes no space in the row.
		this.hintView.setVisibility(visibly ? View.VISIBLE : View.GONE);
	}

}
