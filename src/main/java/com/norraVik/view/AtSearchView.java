/*
 * A member picker driven by search. Each keystroke sends a search command chosen by the target's
 * hash type. Channel 9 replies toggle a no-match hint, and channel 13 replies for the current
 * target update the SelectionHolder that feeds the list adapter. Tapping a row toggles its
 * selection up to maxSelect. The holder and adapter are built in attachActivity, so create must
 * run before onCreateView hands the adapter to the list. setTargetId must run before typing, or no
 * command is sent.
 */
package com.norraVik.view;

import com.norraVik.objects.BaseChatObject;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.AtSearchActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.AtSearchAdapter;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilterUtil;
import com.norraVik.objects.GroupKeyUtil;
import com.norraVik.objmgr.search.SelectionHolder;
import com.norraVik.processPM.SearchProtocolMsg;
import com.norraVik.processPM.SearchResultMsg;
import com.norraVik.viewData.SearchItemData;

@SuppressLint("ValidFragment")
public class AtSearchView extends BaseView {
	private AtSearchActivity activity = null;

	private ImageView backButton = null;
	private EditText searchEdit = null;
	private ImageButton deleteButton = null;
	private ListView resultList = null;
	private TextView noMatchHint = null;

	private AtSearchAdapter adapter = null;
	private SelectionHolder selectionHolder = null;

	/**
	 * Stays -1 until setTargetId; any value other than 1, 2 or 3 makes the text watcher send
	 * nothing.
	 */
	private int searchType = -1;
	private String targetId = null;

	/**
	 * With the default 0, every attempt to select is refused with the limit toast until
	 * setMaxSelect gives a positive cap.
	 */
	private int maxSelect = 0;

	public AtSearchView() {
		setLayout(R.layout.search);
	}

	public static AtSearchView create(BaseActivity act) {
		AtSearchView instance = new AtSearchView();
		instance.attachActivity(act);
		return instance;
	}

	public void setMaxSelect(int maxSelect) {
		this.maxSelect = maxSelect;
	}

	@Override
	public void attachActivity(BaseActivity act) {
		// The cast throws ClassCastException for any activity that is not an AtSearchActivity.
		activity = (AtSearchActivity) act;

		// The holder must exist before the adapter, which takes it in its constructor; the adapter
		// is handed back to the holder only after super.attachActivity returns.
		selectionHolder = new SelectionHolder();
		adapter = new AtSearchAdapter(selectionHolder, activity, this);
		selectionHolder.setSource(activity.getMainApp().getAtSelectManager());

		super.attachActivity(act);

		selectionHolder.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
		deleteButton = (ImageButton) rootView.findViewById(R.id.search_delete);
		noMatchHint = (TextView) rootView.findViewById(R.id.no_match_result);

		resultList = (ListView) rootView.findViewById(R.id.search_result);
		resultList.setAdapter(adapter);

		// Search keywords are capped at 50 characters.
		InputFilter[] filters = TextFilterUtil.getLengthFilters(50);
		searchEdit.setFilters(filters);
		bindListeners();
		return rootView;
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finishWithResult();

			}
		});

		resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// && binds tighter than ||, so the keyboard closes on any move, or on a finger
				// lift when the list is empty. Returning false leaves scrolling and item clicks to
				// the list.
				if (event.getAction() == MotionEvent.ACTION_UP && resultList.getCount() == 0 || event.getAction() == MotionEvent.ACTION_MOVE) {
					activity.closeSoftInput(rootView);
				}
				return false;
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Logger2.debug("SearchViewOnItemClick " + position);
				SearchItemData item = selectionHolder.getItem(position);
				// setItemSelected may refuse a selection at the cap, but the list is redrawn
				// either way.
				setItemSelected(item, !item.isSelected());
				adapter.notifyDataSetChanged();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires the watcher below, which hides this button and sends a
				// search with an empty keyword.
				searchEdit.setText("");
				activity.showSoftInput(searchEdit);
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equals("")) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint is hidden on every keystroke and only shown again by a channel 9 reply.
				noMatchHint.setVisibility(View.INVISIBLE);

				String keyword = s.toString();
				// the search type of the target decides which search command is sent
				switch (searchType) {
					case 1:
						sendSearchCmd8(keyword);
						break;
					case 2:
						sendSearchCmd4(keyword);
						break;
					case 3:
						sendSearchCmd3(keyword);
						break;
				}
			}
		});
	}

	@Override
	public void registerMsgHandlers() {
		registerCallback(9, new MessageCenter.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchProtocolMsg m = SearchProtocolMsg.parse(msg.getData());
				switch (m.getSubCMD()) {
					case 0: {
						int status = m.getStatus();
						String kw = m.getKeyword();

						// The hint appears only for a zero status on a non-empty keyword, so an
						// empty box never shows "no match".
						if (status == 0 && kw.length() > 0) {
							noMatchHint.setVisibility(View.VISIBLE);
						} else {
							noMatchHint.setVisibility(View.INVISIBLE);
						}
						break;
					}
				}
			}
		});

		registerCallback(13, new MessageCenter.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchResultMsg m = SearchResultMsg.parse(msg.getData());
				// Replies for any other target are dropped, which keeps results of an earlier
				// target from mixing in.
				if(m.getTargetId().equals(targetId)) {
					switch(m.getSubCMD()) {
						case 4:
							String name = m.getResult();
							selectionHolder.setSelection(name);
							break;
						// Subcommand 5 empties the selection before navigating away with code 2.
						case 5:
							selectionHolder.clear();
							ActivityNavigator.navigate(activity, 2);
							break;
					}

					// The list is redrawn for every reply that matches the target, including
					// subcommands other than 4 and 5.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		selectionHolder.setActivity(this.activity);
	}

	/**
	 * The three senders differ only in the command number; each carries the keyword and the
	 * current targetId.
	 */
	private void sendSearchCmd4(String keyword) {
		SearchProtocolMsg m = SearchProtocolMsg.obtain(4);
		m.setKeyword(keyword);
		m.setTargetId(targetId);
		activity.sendProtocolMsg(m);
	}

	private void sendSearchCmd3(String keyword) {
		SearchProtocolMsg m = SearchProtocolMsg.obtain(3);
		m.setKeyword(keyword);
		m.setTargetId(targetId);
		activity.sendProtocolMsg(m);
	}

	private void sendSearchCmd8(String keyword) {
		SearchProtocolMsg m = SearchProtocolMsg.obtain(8);
		m.setKeyword(keyword);
		m.setTargetId(targetId);
		activity.sendProtocolMsg(m);
	}

	/**
	 * Setting the target also fixes which search command the text watcher sends.
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
		this.searchType = BaseChatObject.parseHashType(targetId);
	}

	public void setItemSelected(SearchItemData item, boolean selected) {
		// The cap is checked only when selecting, so deselecting always works. Example: with
		// maxSelect 3 and 3 ids held, a fourth tap shows the limit text built around 3 and leaves
		// the item unselected.
		if (selected && selectionHolder.getCount() >= maxSelect) {
			activity.showToast(activity.getResString(R.string.max_select) + maxSelect + activity.getResString(R.string.ge));
		} else {
			item.setSelected(selected);
			if (selected) {
				// The holder is keyed by the item's digit id, not by its list position.
				selectionHolder.add(item.getDigitId());
			} else {
				selectionHolder.remove(item.getDigitId());
			}
		}
	}
}
