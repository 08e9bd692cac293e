/*
 * Drives a memo editor screen that switches between a read mode and an edit mode for one
 * Memorandum, which the MemorandumManager supplies when the view is attached. Content arrives as
 * MemorandumPM replies on a registered listener, is parsed through ChatMsgViewData into spans and
 * shown in the rich editor, while title, labels and remind time are kept on the memo and mirrored
 * into their views. Picked photos are uploaded from onShow, and each compressed-image reply
 * inserts an image span and extends a plain-text snapshot that saveMemo turns into the memo's
 * preview text. attachActivity must run before onCreateView, because it picks the memo that every
 * later step reads.
 */
package com.norraVik.view.memorandum;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.memorandum.MemorandumRichEditTextActivity;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.ParagraphSpacingMsg;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TextFilters;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.memorandum.MemorandumRichEditText;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.EditableHolder;
import com.norraVik.objects.LabelItem;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.CCResizeLayout;
import com.norraVik.widget.DateTimePicker.DateTimePickerMenu;
import com.norraVik.widget.contextmenu.MemorandumRemindOptionMenu;
import com.norraVik.widget.contextmenu.PhotoSourceOptionMenu;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.label.FlowLayout;
import com.norraVik.widget.label.TagFlowLayout;
import com.norraVik.widget.label.TagAdapter;
import com.norraVik.widget.menu.RoundCornerButtonsMenu.ButtonSelectListener;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ViewLayoutId(R.layout.memorandum_rich_edit_text_view)
public class MemorandumRichEditTextView extends BaseView implements View.OnClickListener {

	private MemorandumRichEditTextActivity memoActivity = null;

	private Memorandum memo = null;
	private MemorandumManager memoManager = null;
	private ImageSelectManager photoSelector = null;
	private TagFlowLayout labelLayout = null;
	
	private LinearLayout remindTimeLayout = null;
	private ImageView remindIcon = null;
	private TextView remindTimeText = null;
	private LinearLayout deleteLayout = null;
	private LinearLayout pictureLayout = null;
	private LinearLayout titleLayout = null;
	private MemorandumRichEditText richEditText = null;

	/**
	 * Last clicked view or menu id; shouldInterceptBack reads it to let exactly one back press
	 * through after certain clicks, then resets it to 0.
	 */
	private int lastClickId = -1;
	/**
	 * Passed in by newInstance; 0 takes the branch that always creates a fresh memo in edit mode,
	 * any other value opens the manager's current memo in read mode.
	 */
	private int fromType = -1;
	private TagManager msgHandler = null;

	/**
	 * Plain-text copy of the editor content with image tags written out, kept in step with the
	 * editor as images are inserted; saveMemo turns it into the memo's preview.
	 */
	private String snapshotText = null;
	/**
	 * Offset in snapshotText where the next image tag goes; it is captured from the editor
	 * selection in onShow and advanced by insertImageSpan.
	 */
	private int snapshotCursor = 0;
	/**
	 * Quoted text set by setQuoteText; the paste handler scans it for bracketed tags to pair with
	 * pasted quote elements.
	 */
	private String quoteText = null;

	/**
	 * Trimmed editor text at the last load or save; comparing against it decides whether saveMemo
	 * stores content and whether exit asks to save.
	 */
	private String originalText = ""; 

	private CommonDialog confirmDialog = null;
	private WaitDialog loadingDialog = null;
	private DateTimePickerMenu remindPicker = null;
	private RelativeLayout labelRow = null;
	private EditText titleEdit = null;
	private CCResizeLayout resizeLayout = null;
	
	/**
	 * Starts true, but initEditor sets the real mode right away through switchToMode.
	 */
	private boolean readMode = true;
	private ChatMsgViewData richContentData = null;
	private TextView labelHintText = null;
	private TagAdapter<String> labelAdapter = null;
	/**
	 * Labels shown in the flow layout, keyed by label id; negative ids are labels created locally
	 * that the server has not numbered yet.
	 */
	private HashList<Integer, String> labelMap = null;
	
	/**
	 * Sets fromType before attachActivity, because attachActivity reads it to choose between a new
	 * memo and the current one.
	 */
	public static MemorandumRichEditTextView newInstance(BaseActivity activity, int fromType) {
		MemorandumRichEditTextView view = new MemorandumRichEditTextView();
		view.lastClickId = -1;
		view.fromType = fromType;
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Returns early when the same activity is attached again, so the memo is not looked up or
		// created twice.
		if (memoActivity == activity) {
			return;
		}
		
		super.attachActivity(activity);
		this.memoActivity = (MemorandumRichEditTextActivity) activity;
		MainApp app = this.memoActivity.getMainApp();
		this.memoManager = app.getMemorandumManager();
		this.photoSelector = app.getImageSelectManager();
		this.msgHandler = app.getChatMsgMgr().getMessageParser();
		
		// The current memo id is read once here; -1 or lower means no memo was chosen.
		int memoId = this.memoManager.getCurrentMemoId();
		if (this.fromType != 0) {
			Logger2.wtf("richEditText", "MemorandumRichEditTextView mFromType= " + this.fromType + " memoId=" + memoId );
			if (memoId > -1) {
				memo = this.memoManager.getOrCreateMemo(memoId);
				// The trimmed stored content becomes the baseline for change detection in saveMemo
				// and checkSaveBeforeExit.
				this.originalText = this.memo.getContent().trim();
			} else {
				// With no current id a new memo is keyed by elapsed seconds, but unlike the
				// fromType 0 branch the current memo id is not updated.
				memo = memoManager.getOrCreateMemo(TimeUtil.getElapsedSeconds());
				memo.setDataState(Memorandum.DATA_LOCAL_NEW);
			}
			
		} else {
			// Each fresh memo is keyed by elapsed seconds, marked local-new with priority 1, and
			// made current, so the photo picker later passes this id to the camera.
			memo = memoManager.getOrCreateMemo(TimeUtil.getElapsedSeconds());
			memo.setDataState(Memorandum.DATA_LOCAL_NEW);
			memo.setPrio(1);
			this.memoManager.setCurrentMemoId(memo.getMemoId());
		}
	}

	public Memorandum getMemo() {
		return this.memo;
	}

	public void setQuoteText(String quoteText) {
		this.quoteText = quoteText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		super.onCreateView(inflater, container, bundle);

		remindTimeLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_remind_time);
		remindIcon = (ImageView) this.rootView.findViewById(R.id.iv_remind_time);
		remindTimeText = (TextView) this.rootView.findViewById(R.id.remindTimeTv);
		deleteLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_del_memo);
		pictureLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_select_picture);
		resizeLayout = (CCResizeLayout) rootView.findViewById(R.id.memorandum_rich_edit_text_view);
		richEditText = (MemorandumRichEditText) this.rootView.findViewById(R.id.rich_edit_text_container);
		richEditText.setTextIsSelectable(true);
		labelRow = (RelativeLayout) rootView.findViewById(R.id.rl_label);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.titleLl);
		titleEdit = (EditText) rootView.findViewById(R.id.et_title);
		labelHintText = (TextView) rootView.findViewById(R.id.tv_label_hint);
		labelLayout = (TagFlowLayout) rootView.findViewById(R.id.tfl_label);
		
		// Asks the manager for the lowest local label id first, since the add-label dialog seeds
		// its temporary ids from it.
		memoManager.requestMinLocalLabelId(memoActivity);
		// initEditor builds labelMap, so it must run before refreshLabelsAndTitle, which clears
		// and fills that map.
		initEditor();
		setListeners();
		refreshLabelsAndTitle();
		// An existing memo's text is asked for (sub 3): the list brings memos without it.
		if (this.fromType != 0 && this.memo.getDataState() != Memorandum.DATA_LOCAL_NEW) {
			MemorandumPM pmId = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_CONTENT);
			pmId.setMemoNum(1);
			pmId.setMemoID(0, this.memo.getMemoId());
			this.memoActivity.sendMessage(pmId);
		}

		return this.rootView;
	}
	
	
	private void initEditor() {
		richContentData = new ChatMsgViewData(memoActivity.getMainApp());
		richContentData.setProgress(1);
		richEditText.attach(memoActivity.getMainApp(), this, msgHandler, memoActivity);

		// Memos opened with fromType 0 start in edit mode and all others start in read mode; this
		// has to precede fillContent, which reads readMode.
		switchToMode(this.fromType != 0);
		if (!readMode) {
			richEditText.requestFocus();
		}
		
		// Content is filled only when the memo already has text; an empty memo waits for a content
		// reply instead.
		if (!TextUtils.isEmpty(memo.getContent())) {
			fillContent();
		}
		
		labelMap = new HashList<Integer, String>();
		// Each label renders as a flag_adapter view showing the label name; the id key is not
		// displayed.
		labelAdapter = new TagAdapter<String>(labelMap) {
			@Override
			public View getView(FlowLayout parent, int index, Integer labelId, String labelName) {
				View fl = MemorandumRichEditTextView.this.activity.getLayoutInflater().inflate(R.layout.flag_adapter, MemorandumRichEditTextView.this.labelLayout, false);
				((TextView) fl).setText(labelName);
				return fl;
			}
		};
		labelLayout.setAdapter(labelAdapter);
	}
	
	
	private void switchToMode(boolean read) {
		if (read) {
			// Moving focus to the title row takes it away from the editor before the keyboard is
			// closed.
			titleLayout.requestFocus();
			memoActivity.closeSoftInput(getView());
		}

		richEditText.setEditable(!read);
		readMode = read;
		memoActivity.setEditing(!read);
		Logger2.info("richEditText", "MemorandumRichEditTextView switchToMode " + " mIsRead=" + readMode);
		updateActionButton();
	}

	private void updateActionButton() {
		if (this.readMode) {
			// Header item 0 shows an edit icon in read mode and the save text in edit mode;
			// onOptionsItemSelected toggles between them through R.id.item_first.
			this.memoActivity.getHeadMenu().setMenuItem(0, true, R.drawable.edit);
		} else {
			this.memoActivity.getHeadMenu().setMenuItem(0, false, R.string.save);
		}
	}
	
	@Override
	public void onClick(View v) {
		lastClickId = v.getId();
		String log = "MemorandumRichEditTextView, click, id= " + lastClickId;
		// Tapping the label row always ends in edit mode before the label dialog opens, so the
		// changed labels can be saved.
		if (v == this.labelRow) {
			if (this.readMode) {
				this.switchToMode(false);
			}
			
			showAddLabelDialog();
			
		} else if (v == remindTimeLayout) {
			memoActivity.closeSoftInput(remindTimeLayout);
			// A new memo only stores the picked remind time on the memo itself; an existing memo
			// opens the option menu when a reminder is already set, or else a picker that sends
			// the time as a request.
			if (fromType == 0) {
				StatisticsHelper.recordEvent(10059, 0);
				this.showRemindTimePicker(false);
				
			} else {
				if (memo.isRemindMe()) {
					new MemorandumRemindOptionMenu(this.memoActivity, 0, memo.getMemoId());
				} else {
					this.showRemindTimePicker(true);
				}
			}

		} else if (v == deleteLayout) {
			memoActivity.closeSoftInput(this.getView());
			new CommonDialog.CommonDialogBuilder(memoActivity).setMessageRes(R.string.is_sure_delete_memo)
					.setConfirmButton(new CommonDialog.OnButtonClickListener() {
						public boolean onButtonClick(CommonDialog dialog) {
							// A fresh memo from fromType 0 is only closed, without calling
							// deleteMemo; an existing memo is deleted through the manager using
							// its id and data state.
							if (fromType == 0) {
								memoActivity.closeActivity();
							} else {
								memoActivity.getMainApp().getMemorandumManager()
										.deleteMemo(memoActivity, memo.getMemoId(), memo.getDataState());
								memoActivity.closeActivity();
							}

							return true;
						}
					}).setCancelButton(R.string.cancel, null).show();

		} else if (v == pictureLayout) {
			this.memoActivity.closeSoftInput(getView());
			PhotoSourceOptionMenu.show(memoActivity, new ButtonSelectListener() {
				
				@Override
				public void onButtonSelect(int position) {
					switch (position) {
					case 0:
						String memoId = "" + memoManager.getCurrentMemoId();
						// Both photo sources stop at 50 images already in the editor and show the
						// max-size toast instead.
						if (richEditText.getImgCount() < 50) {

							photoSelector.setSourceType(6);
							// In read mode the cursor moves to the end and edit mode starts, so
							// the returned image lands after the existing content.
							if (MemorandumRichEditTextView.this.readMode) {
								richEditText.setSelection(richEditText.getText().length());
								MemorandumRichEditTextView.this.switchToMode(false);
							}

							ActivitySwitcher.openTakePhotoTmp(memoActivity, memoId, memoId);

						} else {
							memoActivity.showToast(String.format(
									memoActivity.getStringRes(R.string.metion_memo_max_add_pic_size),
									50));
						}
						break;

					case 1:
						int imgCount = richEditText.getImgCount();
						if (imgCount < 50) {
							photoSelector.setSourceType(6);
							// The album is told how many images the editor already holds, so its
							// selection can be counted against the same limit.
							photoSelector.setSelectedImageCount(imgCount);

							if (MemorandumRichEditTextView.this.readMode) {
								richEditText.setSelection(richEditText.getText().length());
								MemorandumRichEditTextView.this.switchToMode(false);
							}

							ActivitySwitcher.openPhotoAlbum(memoActivity);

						} else {
							memoActivity.showToast(String.format(
									memoActivity.getStringRes(R.string.metion_memo_max_add_pic_size),
									50));
						}
						break;
					}
				}
			});
		} else if (v == titleEdit) {
			titleEdit.setCursorVisible(true);
			titleEdit.requestFocus();
			this.switchToMode(false);
		}
		
		Logger2.verbose(log);
	}

	private void setListeners() {
		remindTimeLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		labelRow.setOnClickListener(this);

		// Focusing the title from read mode enters edit mode, the same as tapping the title view.
		titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && MemorandumRichEditTextView.this.readMode) {
					MemorandumRichEditTextView.this.switchToMode(false);
				}
			}
			
		});
		// The title gets a regex filter on newlines and an 80-byte cap that shows a toast when the
		// cap is hit.
		titleEdit.setFilters(new InputFilter[] {
				TextFilters.regexFilter("\n", null),
				TextFilters.maxByteLengthFilter(80, new TextFilters.OnLimitListener() {

					@Override
					public void onLimitReached() {
						memoActivity.showToastRes(R.string.title_already_max_length);
					}

				}) });

		richEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!readMode && hasFocus) {
					memoActivity.showSoftInput(richEditText);
				}
			}
		});

		richEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A tap reopens the keyboard only in edit mode and only when the resize layout
				// reports it hidden, so an open keyboard is not requested again.
				if (!readMode && !resizeLayout.isKeyboardShown()) {
					memoActivity.showSoftInput(richEditText);
				}
			}
		});

		labelLayout.setOnLayoutClickListener(new TagFlowLayout.OnLayoutClickListener() {

			@Override
			public boolean onLayoutClick() {
				if (MemorandumRichEditTextView.this.readMode) {
					MemorandumRichEditTextView.this.switchToMode(false);
				}
				
				showAddLabelDialog();
				return true;
			}
		});
	}

	@Override
	public void onShow() {
		richEditText.setHighlightColor(memoActivity.getColorRes(R.color.highlighted_text_material_light));
		
		Logger2.trace("mirror_zh", "MemorandumRichEditTextView:onShow:374:isShowFirstTime=" 
				+ this.isVisibleState()
				+ ",mPhotoFG.getSelectingSize()=" + this.photoSelector.getSelectedCount());
		
		// Upload starts only when the view is not already in its visible state and photos were
		// picked; the snapshot and cursor are taken at that moment so the compressed-image replies
		// can insert tags at the right place.
		if (!this.isVisibleState() && this.photoSelector.getSelectedCount() > 0) {
			this.memoManager.uploadImages(this.memoActivity, this.photoSelector);
			snapshotText = richEditText.getEditableText().toString();
			snapshotCursor = richEditText.getSelectionStart();
			
			showLoading(true);
		}
	}
	
	private void showLoading(boolean visible) {
		if (visible) {
			// The dialog is created lazily and reused while shown; hiding it also drops it, so the
			// next show creates a new one.
			if (loadingDialog == null) {
				loadingDialog = new WaitDialog(memoActivity);
			}

			if (!loadingDialog.isShowing()) {
				loadingDialog.showMessage(memoActivity.getStringRes(R.string.wait_until_data_loaded));
			} 

		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}
	
	public boolean shouldInterceptBack() {
		boolean result = true;
		
		// Returns false once after a click on home, the save item, the remind, delete or picture
		// row, or after createPage stored id 1, then resets lastClickId to 0. Example: after
		// tapping the delete row the first back press is not intercepted and the second one is.
		if (lastClickId == 1
				|| lastClickId == android.R.id.home
				|| lastClickId == R.id.item_first
				|| lastClickId == R.id.ll_remind_time
				|| lastClickId == R.id.ll_del_memo
				|| lastClickId == R.id.ll_select_picture) {
			
			lastClickId = 0;
			result = false;
		}
		
		return result;
	}

	public void createPage(int createId) {
		lastClickId = createId;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			lastClickId = android.R.id.home;
			memoActivity.backAndRelease();
			break;
			
		case R.id.item_first:
			// An empty body and empty title block the toggle in both directions and show the
			// empty-memo toast.
			if (TextUtils.isEmpty(richEditText.getText().toString().trim())
					&& TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
				memoActivity.showToastRes(R.string.memo_is_empty);
				break;
			}
			
			// Leaving read mode puts the cursor at the end; leaving edit mode saves, shows the
			// modified toast for memos that are not local-new, and closes the screen.
			this.switchToMode(!this.readMode);
			
			if (!this.readMode) {
				richEditText.requestFocus();
				richEditText.setSelection(richEditText.getText().length());
				
			} else {
				lastClickId = R.id.item_first;
				saveMemo();
				if (memo.getDataState() != Memorandum.DATA_LOCAL_NEW) {
					memoActivity.showToastRes(R.string.modify_memo_success);
				}
				memoActivity.closeActivity();
			}
			
			break;
		}
		return true;
	}
	
	public void saveMemo() {
		String trimText = this.richEditText.getText().toString().trim();
		String title = this.titleEdit.getText().toString();

		// Labels and title are rebuilt only when the label ids or the title differ; each label
		// goes through updateLabel and is re-added to the memo under the id it returns.
		if (memo.isLabelChanged(this.labelMap.keys()) || !title.equals(memo.getTitle())) {
			memo.clearLabelList();
			
			for (int i = 0; i < this.labelMap.size(); i++) {
				LabelItem item = this.memoManager.updateLabel(this.labelMap.keyAt(i), this.labelMap.getAt(i));
				memo.addLabel(item.getLabelId(), item);
			}
			memo.setTitle(title);
			
			// Only a memo the server already knows gets a separate label request; a local-new memo
			// carries its labels when saved.
			if (memo.getDataState() != Memorandum.DATA_LOCAL_NEW) {
				this.memoManager.requestSetMemoLabels(memoActivity, memo.getMemoId(), memo.getLabelList(), title);
			}
		}
		
		final int state = memo.getDataState();
		String log = "item_first, fromType= " + fromType + ", trimText= " + trimText + ", dataState= " + state;
		// With no image upload in this session the snapshot is taken from the editor now.
		if (this.snapshotText == null) {
			this.snapshotText = this.richEditText.getEditableText().toString();
		}
		// A snapshot made only of spaces, tabs and newlines becomes empty, so no blank preview is
		// stored.
		if ("".equals(this.snapshotText.replace("\n", "").replace(" ", "").replace("\t", ""))) {
			this.snapshotText = "";
		}

		String shotText = replaceImageTags(this.snapshotText);
		log += ", snapShots= " + shotText;
		memo.setSnapShots(shotText);
		memo.setTitle(titleEdit.getText().toString());

		int imageCount = richEditText.getImgCount();
		// Content is stored when the state is 1, whatever the text, or when the trimmed text
		// differs from originalText; the new text then becomes the baseline, so a second save
		// without edits skips this block.
		if ((state != 1 && !trimText.equals(originalText)) || state == 1) {
			log += ", imageCount= " + richEditText.getImgCount();
			StatisticsHelper.recordEvent(10060, 0);
			
			memo.setImageCount(imageCount);
			this.memoManager.saveMemo(memoActivity, this.richEditText.getText().toString(), memo);
			originalText = trimText;
		}

		// The last-modified line is appended after saving, using the current elapsed seconds.
		this.richEditText.appendTitle(formatModifyTime(TimeUtil.getElapsedSeconds()),
				R.color.number_default_color);
		Logger2.wtf("richEditText", log);
	}
	
	public void checkSaveBeforeExit() {
		// Read mode has no unsaved edits, so the screen closes right away.
		if (readMode) {
			memoActivity.closeActivity();
			return;
		}

		String text = getEditContent().getText().toString().trim();
		String title = memo.getTitle() == null ? "" :  memo.getTitle();
		// The dialog is skipped only when text, labels and title all match what was loaded; a null
		// memo title counts as empty.
		if (originalText.equals(text) && !memo.isLabelChanged(labelMap.keys()) 
				&& titleEdit.getText().toString().equals(title)) {
			memoActivity.closeActivity();
			return;
		}
		
		// Any earlier dialog still showing is dismissed before confirmDialog is replaced.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		confirmDialog = 
				new CommonDialog.CommonDialogBuilder(memoActivity)
						.setGravity(Gravity.CENTER_HORIZONTAL)
						.setMessageRes(
							memo.getDataState() == Memorandum.DATA_LOCAL_NEW 
								? R.string.save_memo_or_not 
								: R.string.save_modified_or_not)
						.setConfirmButton(
							R.string.confirm, 
							new CommonDialog.OnButtonClickListener() {

								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									// Confirming with empty body and title only shows the
									// empty-memo toast; the screen still closes without saving.
									if (TextUtils.isEmpty(richEditText.getText().toString().trim())
											&& TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
										memoActivity.showToastRes(R.string.memo_is_empty);
										
									} else {
										saveMemo();
										if (memo.getDataState() != Memorandum.DATA_LOCAL_NEW) {
											memoActivity.showToastRes(R.string.modify_memo_success);
										}
									}

									memoActivity.closeActivity();
									return true;
								}
							})
						.setCancelButton(
							R.string.cancel, 
							new CommonDialog.OnButtonClickListener() {

								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									memoActivity.closeActivity();
									return true;
								}
							}).show();
	}

	/**
	 * Puts an image span at the cursor and makes the same edit to snapshotText at snapshotCursor.
	 * Precondition: snapshotText is non-null and snapshotCursor is within its length, or substring
	 * throws. Both are set in onShow before the upload starts.
	 */
	private void insertImageSpan(String path, String content) {
		// A picture scale other than 1 enlarges or shrinks the decoded thumbnail; on a failed
		// decode the default loading drawable is shown instead.
		float nicePic = ScreenInfo.getPicScale();
		Bitmap bitmap = BitmapUtils.scaleBitmapSafe(BitmapUtils.decodeFile(path),
				nicePic != 1.0f ? (nicePic * 1.0f) : 1.0f);
		if (bitmap == null) {
			bitmap = BitmapUtils.decodeResource(memoActivity.getMainApp().getBaseContext(), R.drawable.image_default_loading);
		}

		ImageSpan is = new ImageSpan(memoActivity.getMainApp().getBaseContext(), bitmap, ImageSpan.ALIGN_BOTTOM);
		// The span covers the whole content string, so the editor holds that text while displaying
		// the bitmap.
		SpannableString ss = new SpannableString(content);
		ss.setSpan(is, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int index = richEditText.getSelectionStart();
		Editable edit = richEditText.getEditableText();
		SpannableString line = new SpannableString("\n");
		// The image always sits at the start of a line: at offset 0 or right after a newline it
		// goes in directly, otherwise a newline is inserted first.
		if (index == 0) {
			edit.insert(index, ss);
			final String c = "@!#2&" + content + "#!@" + "\n";
			this.snapshotText = this.snapshotText.substring(0, this.snapshotCursor) 
					+ c + this.snapshotText.substring(this.snapshotCursor);
			this.snapshotCursor += c.length();
			index = index + ss.length();
			
		} else {
			String s = richEditText.getText().subSequence(index - 1, index).toString();
			// Example: cursor at 5 after a letter with a 5-character content: a newline goes in at
			// 5, the span at 6 to 11, index becomes 11, and the snapshot gains a 15-character tag
			// (newline, 5-character opener, content, 3-character closer, newline).
			if (!s.equals("\n")) {
				edit.insert(index, line);
				edit.insert(index + line.length(), ss);
				final String c = "\n" + "@!#2&" + content + "#!@" + "\n";
				this.snapshotText = this.snapshotText.substring(0, this.snapshotCursor)
						+ c + this.snapshotText.substring(this.snapshotCursor);
				this.snapshotCursor += c.length();
				index = index + ss.length() + line.length();
			} else {
				edit.insert(index, ss);
				final String c = "@!#2&" + content + "#!@" + "\n";
				this.snapshotText = this.snapshotText.substring(0, this.snapshotCursor)
						+ c + this.snapshotText.substring(this.snapshotCursor);
				this.snapshotCursor += c.length();
				index = index + ss.length();
			}
		}
		// The cursor moves past the image and a newline is added there, so typing continues on the
		// line below.
		richEditText.setSelection(index);
		edit.insert(index, line);
	}
	
	
	private void updateLabelHint() {
		// The hint shows only while there are no labels; INVISIBLE keeps its space in the layout.
		this.labelHintText.setVisibility(labelAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
		this.labelAdapter.notifyChanged();
	}
	
	
	private void showAddLabelDialog() {
		// The dialog edits a copy, so cancelling leaves labelMap as it was.
		HashList<Integer, String> currentLabels = labelMap.copy();
		MemoAddLabelView view = MemoAddLabelView.create(
				memoActivity, 
				memoManager.getMinLocalLabelId(), 
				currentLabels);
		// The dialog allows at most 10 labels.
		view.setMaxLabelCount(10);
		view.inflateView();

		memoActivity.closeSoftInput(getView());

		confirmDialog = 
				new CommonDialog.CommonDialogBuilder(memoActivity)
				   .setGravity(Gravity.CENTER_HORIZONTAL)
					.setCustomView(view)
					.setConfirmButton(
						R.string.confirm, 
						new CommonDialog.OnButtonClickListener() {

							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								MemoAddLabelView addLabelView = (MemoAddLabelView) dialog.getCustomView();
								if (addLabelView == null) {
									Logger2.error("memorandum~", "MemorandumRichEditTextView(addLabel) : add label view error");
									return true;
								}

								// Returning false keeps the dialog open when the input is not
								// accepted.
								if (!addLabelView.submitInput()) {
									return false;
								}

								final HashList<Integer, String> updatedLabels = addLabelView
										.getSelectedLabels();
								final int labelCount = updatedLabels.size();
								// The dialog's temporary id counter is stored so later dialogs do
								// not reuse local label ids.
								memoManager.setMinLocalLabelId(addLabelView.getTempIdCounter());
								labelMap.clear();

								MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_ADD_MEMO_LABEL);
								int localLabelIndex = 0;
								for (int i = 0; i < labelCount; i++) {
									int id = updatedLabels.keyAt(i);
									String name = updatedLabels.getAt(i);
									// Negative ids are local labels; they are packed into one
									// add-label request for this memo, indexed from 0 in the order
									// they appear.
									if (id < 0) {
										pm.setLabelId(0, localLabelIndex, id);
										pm.setLabelContent(0, localLabelIndex, name);
										localLabelIndex++;
									}

									labelMap.append(id, name);
								}
								
								// The request is sent only when at least one local label exists;
								// labelMap is rebuilt in every case.
								if (localLabelIndex > 0) {
									pm.setLabelSize(0, localLabelIndex);
									pm.setMemoNum(1);
									pm.setMemoID(0, memo.getMemoId());
									memoActivity.sendMessage(pm);
								}
								
								updateLabelHint();
								return true;
							}
					})
					.setCancelButton(
						R.string.cancel, 
						new CommonDialog.OnButtonClickListener(){

							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								return true;
							}
						})
					.show();
	}
	
	@Override
	protected void registerMessageHandler() {
		registerListener(22, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				MemorandumPM memorandumPm = MemorandumPM.genProcessMsg(msg.getData());
				switch (memorandumPm.getSubCMD()) {
				case MemorandumPM.SUB_ADD_MEMO:
					// An added-memo reply replaces the editor text only in read mode, so text
					// being edited is not overwritten.
					if (memorandumPm.getResult() && readMode) {
						applyPMUpdate(memorandumPm);
					}

					break;

				case MemorandumPM.SUB_GET_MEMO_INDEX:
				// Index and info replies update only metadata of this memo (reminder, priority,
				// title, labels, topping time), never its content.
				case MemorandumPM.SUB_GET_MEMO_INFO:
					if (memorandumPm.getResult()) {
						int pmCount = memorandumPm.getMemoNum();
						for (int i = 0; i < pmCount; i++) {
							if (memo.getMemoId() == memorandumPm.getMemoID(i)) {
								memo.setRemindMe(memorandumPm.getRemindMe(i));
								memo.setRemindTime(memorandumPm.getRemindTime(i));
								memo.setPrio(memorandumPm.getPrio(i));
								memo.setTitle(memorandumPm.getTitle(i));
								memoManager.applyLabels(memo, memorandumPm, i);
								memo.setToppingTime(memorandumPm.getToppingTime(i));
								refreshLabelsAndTitle();
							}
						}
					}
					break;

				case MemorandumPM.SUB_DEL_MEMO:
					if (memorandumPm.getResult()) {
						int deletedCount = memorandumPm.getMemoNum();
						for (int i = 0; i < deletedCount; i++) {
							if (memorandumPm.getMemoID(i) == memo.getMemoId()) {
								// close only if this editor is the foreground activity
								BaseActivity current = memoActivity.getMainApp().getActivityTracker().getTopLiveActivity();
								if (current != null && MemorandumRichEditTextActivity.class == current.getClass()) {
									memoActivity.closeActivity();
								}
								break;
							}
						}
					}
					break;

				case MemorandumPM.SUB_THUM_PHOTO_DOWN:
					// Re-renders the content after thumbnails arrive, but only in read mode and
					// once the memo data has been loaded.
					if (!readMode || !memo.getIsDataInit()) {
						break;
					}
					
					richContentData.setRawText(memo.getContent());
					richContentData.parseElements(memo.getSpans());
					memo.setImageFnList(richContentData.getFaceNames());
					richEditText.setText(richContentData.getDisplayText());

					// An update time of 0 or less shows the wait-synchronous hint in place of the
					// modified time.
					if (memo.getUpdateTime() > 0) {
						richEditText.appendTitle(
							formatModifyTime(memo.getUpdateTime()),
							R.color.number_default_color);
					} else {
						richEditText.appendTitle(
							memoActivity.getStringRes(R.string.wait_synchronous),
							R.color.memo_synchronous_hint);
					}

					break;

				case MemorandumPM.SUB_PACK_ORI_STR: {
					ChatMsgViewData pasteData = new ChatMsgViewData(memoActivity.getMainApp());
					pasteData.setRawText(memorandumPm.getOriginalString(0));
					pasteData.parseElements(memorandumPm.getSpans(0));
					ArrayList<String> faceNames = pasteData.getFaceNames();
					memo.setImageFnList(faceNames);
					ArrayList<MessageContent> contents = pasteData.getElements();
					memoManager.setExtraItems(contents);
					SpannableString pasteText = pasteData.getDisplayText();

					// insert at the cursor or replace the current selection
					int selectionStart = richEditText.getSelectionStart();
					int selectionEnd = richEditText.getSelectionEnd();
					// With no selection (start -1) the pasted text is dropped; a collapsed
					// selection inserts it and a range is replaced.
					if (selectionStart > -1 && selectionEnd == selectionStart) {
						richEditText.getEditableText().insert(selectionStart, pasteText);
					} else if (selectionStart > -1 && selectionEnd > selectionStart) {
						richEditText.getEditableText().replace(selectionStart, selectionEnd, pasteText);
					}

					// map each quote tag to the text of the next distinct quoted content
					HashMap<String, ArrayList<String>> quoteMap = memoManager.getReplaceMap();
					// Tracks the top spacing of the last paired quote element, so consecutive
					// elements sharing a value pair with only one tag.
					int lastQuoteId = -1;
					if (quoteText != null) {
						Matcher matcher = Pattern.compile("\\[\u5f15\u7528\uff1a[^\\]]+?\\]", Pattern.CASE_INSENSITIVE)
								.matcher(quoteText);
						while (matcher.find()) {
							String quote = quoteText.subSequence(matcher.start(), matcher.end()).toString();
							if (contents != null) {
								boolean matched = false;
								for (MessageContent content : contents) {
									// Each tag takes the first type 17 element whose top spacing
									// differs from the last one used. Example: spacings 7, 7, 9
									// and two tags: the first tag pairs with the first 7, the
									// second skips both 7s and pairs with 9.
									if (content.getType() == 17 && !matched) {
										ParagraphSpacingMsg quoteContent = (ParagraphSpacingMsg) content;
										if (lastQuoteId != quoteContent.getTopSpacing()) {
											lastQuoteId = quoteContent.getTopSpacing();
											// The key is the element's own text, cut from the
											// pasted display text using the element's start and
											// end.
											String key = pasteText.toString().substring(content.getStart(), content.getEnd());
											ArrayList<String> quotes = quoteMap.get(key);
											if (quotes != null) {
												quotes.add(quote);
											} else {
												ArrayList<String> newQuotes = new ArrayList<>();
												newQuotes.add(quote);
												quoteMap.put(key, newQuotes);
											}
											matched = true;
										}
									}
								}
							}
						}
					}
					break;
				}

				case MemorandumPM.SUB_LABEL_ID_CHANGE:
					int labelSize = memorandumPm.getLabelSize(0);
					for (int i = 0; i < labelSize; i++) {
						int oldTempId = memorandumPm.getOldlLabelId(0, i);
						// Swaps a temporary label id for the server id and keeps the name; a
						// removed entry is appended, so it moves to the end of the list.
						String labelName = labelMap.remove(oldTempId);
						if (labelName != null) {
							labelMap.append(memorandumPm.getLabelId(0, i), labelName);
						}
					}
					break;

				case MemorandumPM.SUB_MOD_MEMO:
					if (memorandumPm.getResult()
							&& memorandumPm.getMemoID(0) == memo.getMemoId()) {
						applyPMUpdate(memorandumPm);
						// The already-synced toast is skipped for replies flagged as CC-added
						// memos.
						if (!memorandumPm.isCCAddMemo()) {
							memoActivity.showToastRes(R.string.already_sync_memo);
						}
					}

					break;

				case MemorandumPM.SUB_GET_MEMO_CONTENT:
					if (memo.getMemoId() == memorandumPm.getMemoID(0)) {
						if (memorandumPm.getResult()) {
							applyPMUpdate(memorandumPm);

							// After fresh content loads, a differing image count on a stored memo
							// is corrected and sent back to the server.
							if (memo.getDataState() != Memorandum.DATA_LOCAL_NEW
									&& memo.getImageCount() != richEditText.getImgCount()) {
								memo.setImageCount(richEditText.getImgCount());
								memoActivity.sendMessage(MemorandumPM.genPMUpdateImageCount(
										memo.getMemoId(),
										memo.getImageCount()));
							}

						} else {
							memoActivity.showToastRes(R.string.the_memorandum_has_deleted);
							memoActivity.closeActivity();
						}
					}

					break;

				case MemorandumPM.SUB_GET_COMPRESS_IMAGE_PATHS:
					String thumbPath = memorandumPm.getThumPath(0);
					String compressPath = memorandumPm.getCompressPath(0);
					// Each compressed-image reply hides the loading dialog and inserts one image;
					// the thumbnail path supplies the bitmap and the compressed path becomes the
					// span text.
					showLoading(false);
					insertImageSpan(thumbPath, compressPath);

					break;
					
				case MemorandumPM.SUB_ALL_IMAGE_COMPRESS_SUCCESS:
					showLoading(false);
					break;

				case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST:
					// This reply carries no id check; any reply with non-null contents is applied
					// to this memo.
					if (memorandumPm.getContents(0) != null) {
						applyPMContents(memorandumPm);
					}

					break;

				case MemorandumPM.SUB_GET_MEMO_LOCAL_CONTENT:
					if (memo.getMemoId() == (memorandumPm.getMemoID(0))) {
						if (memorandumPm.getResult()) {
							String contentString = memorandumPm.getContents(0);
							if (contentString != null) {
								applyPMContents(memorandumPm);
							}

						} else {
							memoActivity.showToastRes(R.string.the_memorandum_has_deleted);
							memoActivity.closeActivity();
						}
					}
					break;
					
				default:
					break;
				}
			}

		});

		registerListener(11, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ContactSortPM pm = ContactSortPM.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 13:
					int result = pm.getPosition();
					boolean isInRoom = pm.getEnabled();
					int verify = pm.getOffset();
					int targetId = pm.getOption();
					String strRoomName = pm.getSuffix();
					Logger2.wtf("richEditText", "MemorandumDetailView, optResult= " + result + ", isInGroup= " + isInRoom
							+ ", verifyType= " + verify);

					// Result 2 or 3 means the group is missing and 0 means success; any other
					// value shows the not-public toast.
					if (result == 2
							|| result == 3) {
						memoActivity.showToastRes(R.string.group_not_exists);
						
					} else if (result == 0) {
						// A member opens the group chat directly; otherwise verify type 2 blocks
						// joining and any other value opens the verification page.
						if (isInRoom) {
							ActivitySwitcher.switchToChat(memoActivity,
									BaseChatObject.makeHashKey(1, targetId), strRoomName);

						} else {
							if (verify == 2) {
								memoActivity.showToastRes(R.string.group_not_allow);
							} else {
								ActivitySwitcher.openAddNorGroupVerify(memoActivity, targetId, strRoomName,
										pm.getPrefix());
							}
						}
						
					} else {
						memoActivity.showToastRes(R.string.group_not_public_applty);
					}
					
					break;
					
				default:
					break;
				}
			}
		});

	}

	private void fillContent() {
		String imageLocalPaths = memo.getImageLocalPaths();
		String content = memo.getContent();
		richContentData.setRawText(content);
		richContentData.parseElements(memo.getSpans());
		SpannableString str = richContentData.getDisplayText();

		// Image paths are separated by semicolons; each path found in the raw content gets an
		// ImageSpan at the offsets of its first occurrence in that raw content.
		if (!TextUtils.isEmpty(imageLocalPaths)) {
			Logger2.wtf("richEditText", "MemorandumRichEditTextView, setMemoDetailView, imageLocalPaths= " + imageLocalPaths);
			for (String path : imageLocalPaths.split(";")) {
				Bitmap bitmap = ScreenInfo.getPicScale() != 1.0f
						? BitmapUtils.scaleBitmapSafe(BitmapUtils.decodeFile(path), ScreenInfo.getPicScale() * 1.0f)
						: BitmapUtils.scaleBitmapSafe(BitmapUtils.decodeFile(path), 1.0f);
				if (content.contains(path)) {
					int begin = content.indexOf(path);
					int end = path.length() + begin;
					str.setSpan(new ImageSpan(memoActivity.getMainApp().getBaseContext(), bitmap, ImageSpan.ALIGN_BOTTOM),
							begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// The modified time is appended in read mode only, before the text is set.
		if (this.readMode) {
			richEditText.appendTitle(formatModifyTime(memo.getUpdateTime()), R.color.number_default_color);
		}
		richEditText.setText(str);
		// The snapshot starts as the displayed text, which onShow and insertImageSpan then
		// extend.
		this.snapshotText = richEditText.getText().toString();
	}

	private void refreshLabelsAndTitle() {
		// Returns quietly once onDestroyState has cleared the memo.
		if (this.memo == null) {
			return;
		}

		this.refreshRemindView();

		// The title is rewritten only when it differs, so identical text is not set again.
		if (!titleEdit.getText().toString().equals(memo.getTitle())) {
			titleEdit.setText(memo.getTitle());
		}

		HashList<Integer, LabelItem> labels = memo.getLabelList();
		labelMap.clear();

		for (int i = 0; i < labels.size(); i++) {
			LabelItem item = labels.getAt(i);
			labelMap.append(item.getLabelId(), item.getLabelName());
		}
		
		this.updateLabelHint();
	}
	
	
	
	private void applyPMUpdate(MemorandumPM memorandumPm) {
		int pmCount = memorandumPm.getMemoNum();
		for (int i = 0; i < pmCount; i++) {
			if (this.memo == null) {
				continue;
			}
			
			// A reply also matches on the temporary id, so a memo first saved under a local id
			// still picks up the server's answer.
			if ((this.memo.getMemoId() == memorandumPm.getMemoID(i)) 
					|| (this.memo.getMemoId() == memorandumPm.getMemoTempID(i))) {
				
				this.memo.setIsDataInit(true);
				this.memo.setContent(memorandumPm.getContents(i));
				this.memo.setUrls(memorandumPm.getUrls(i));
				this.memo.setSpans(memorandumPm.getSpans(i));
				this.memo.setRemindMe(memorandumPm.getRemindMe(i));
				this.memo.setRemindTime(memorandumPm.getRemindTime(i));
				this.memo.setPrio(memorandumPm.getPrio(i));
				this.richContentData.setRawText(this.memo.getContent());
				this.richContentData.parseElements(this.memo.getSpans());
				this.memo.setImageFnList(this.richContentData.getFaceNames());
				this.memo.setUpdateTime(memorandumPm.getUpdateTime(i));
				this.memoManager.applyLabels(this.memo, memorandumPm, i);
				this.memo.setTitle(memorandumPm.getTitle(i));
				this.memo.setDataState(memorandumPm.getDataState(i));
				this.refreshLabelsAndTitle();

				SpannableString str = this.richContentData.getDisplayText();
				richEditText.setText(str);
				// The baseline is taken before the modified-time line is appended in read mode.
				originalText = richEditText.getText().toString().trim();
				if (this.readMode) {
					richEditText.appendTitle(formatModifyTime(memorandumPm.getUpdateTime(i)), R.color.number_default_color);
				} else {
					richEditText.setSelection(richEditText.getText().length());
				}
				
				// The snapshot restarts from the newly shown text, discarding tags added earlier.
				snapshotText = richEditText.getText().toString();
			}
		}
	}

	private String formatModifyTime(int timestamp) {
		// The pattern prints month and day without leading zeros and the time on a 24-hour clock.
		return memoActivity.getStringRes(R.string.last_modify_time_hint) + TimeUtil.formatTime(timestamp, "yyyy-M-d HH:mm");
	}
	
	private void applyPMContents(MemorandumPM memorandumPm) {
		String contentString = memorandumPm.getContents(0);
		String imagePaths = memorandumPm.getImagePath(0);

		richContentData.setRawText(contentString);
		richContentData.parseElements(memorandumPm.getSpans(0));
		ArrayList<String> faceList = richContentData.getFaceNames();
		SpannableString ss = richContentData.getDisplayText();

		if (!TextUtils.isEmpty(imagePaths)) {
			String[] s = imagePaths.split(";");
			// Preview offsets start at the number of parsed face names and rise by one for each
			// path found in the content, numbering images after the faces.
			int offset = faceList.size();
			for (String path : s) {
				faceList.add(path);

				Bitmap ic = null;
				if (ScreenInfo.getPicScale() != 1.0f) {
					ic = BitmapUtils.scaleBitmapSafe(BitmapUtils.decodeFile(path), 1.0f * ScreenInfo.getPicScale());
				} else {
					ic = BitmapUtils.scaleBitmapSafe(BitmapUtils.decodeFile(path), 1.0f);
				}

				int begin = contentString.indexOf(path);
				int end = begin + path.length();

				// Paths missing from the content are still added to the image list but get no
				// spans.
				if (begin > -1) {
					PreviewSpan span = new PreviewSpan(memoActivity.getMainApp(), path, 1);
					span.setOffset(offset++);
					ss.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ImageSpan imgSpan = new ImageSpan(memoActivity.getMainApp()
							.getBaseContext(), ic, ImageSpan.ALIGN_BOTTOM);
					ss.setSpan(imgSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		memo.setImageFnList(faceList);
		memo.setRemindMe(memorandumPm.getRemindMe(0));
		memo.setRemindTime(memorandumPm.getRemindTime(0));
		memo.setUpdateTime(memorandumPm.getUpdateTime(0));
		memo.setDataState(memorandumPm.getDataState(0));
		memoManager.applyLabels(memo, memorandumPm, 0);
		memo.setTitle(memorandumPm.getTitle(0));
		this.refreshLabelsAndTitle();
		richEditText.setText(ss);
		
		if (this.readMode) {
			// Data state 0 shows the modified time; any other state shows the wait-synchronous
			// hint.
			if (memorandumPm.getDataState(0) == 0) {
				richEditText.appendTitle(formatModifyTime(memorandumPm.getUpdateTime(0)), R.color.number_default_color);
				memo.setUpdateTime(memorandumPm.getUpdateTime(0));
			} else {
				richEditText.appendTitle(memoActivity.getStringRes(R.string.wait_synchronous),
						R.color.memo_synchronous_hint);
			}
		} else {
			richEditText.setSelection(richEditText.getText().length());
		}
	}

	public EditableHolder getEditContent() {
		return new EditableHolder(richEditText.getEditableText());
	}

	private String replaceImageTags(String src) {
		// Type-2 tags with simple names become the photo placeholder, type-1 tags become the face
		// placeholder, remaining type-2 tags with any characters also become photos, and
		// everything from the first to the last marker character is removed. Example: "hi
		// @!#2&/a/b.jpg#!@" fails the first rule because of the slash and dot, and the third turns
		// it into "hi [" + photo text + "]".
		String result = src
				.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + memoActivity.getStringRes(R.string.photo) + "]")
				.replaceAll("@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@", "[" + memoActivity.getStringRes(R.string.face) + "]")
				.replaceAll("@!#2&[\\w\\W]+?#!@", "[" + memoActivity.getStringRes(R.string.photo)+ "]")
				.replaceAll("\u202c[\\s\\S]+\u202c", "");

		return result;
	}

	private void refreshRemindView() {
		if (this.memo == null) {
			return;
		}
		
		if (!memo.isRemindMe()) {
			remindIcon.setImageResource(R.drawable.ic_memo_set_remind);
			remindTimeText.setVisibility(View.GONE);

		} else {
			remindIcon.setImageResource(R.drawable.ic_memo_remind);
			remindTimeText.setVisibility(View.VISIBLE);
			remindTimeText.setText(TimeUtil.formatTime(memo.getRemindTime(), "MM-dd HH:mm"));
		}
	}

	public void showRemindTimePicker(final boolean isOAProcess) {
		if (memoActivity == null) {
			return;
		}
		
		// The picker is built once and reused; a second call while it is showing does nothing.
		if (remindPicker == null) {
			remindPicker = new DateTimePickerMenu(memoActivity);
		
		} else if (remindPicker.isShowing()) {
			return;
		}
		
		remindPicker
				.setMode(1)
				.setMinTime(0, memoActivity.getStringRes(R.string.date_pick_of_less_time))
				.setSelectedTime(memo.getRemindTime())
				.setCallback(new DateTimePickerMenu.DateSelectCallback() {
					@Override
					public boolean accept(int timestamp) {
						// For an existing memo the picked time goes out as a sub 6 request with
						// the reminder on; for a new memo it is only stored on the memo and shown.
						if (isOAProcess) {
							MemorandumPM memorandumPm = MemorandumPM
									.getMemoPM(6);
							memorandumPm.setMemoNum(1);
							memorandumPm.setMemoID(0, memo.getMemoId());
							memorandumPm.setRemindMe(0, true);
							memorandumPm.setRemindTime(0, timestamp);
							memoActivity.sendMessage(memorandumPm);
							
						} else {
							memo.setRemindMe(true);
							memo.setRemindTime(timestamp);
							refreshRemindView();
						}
						return true;
					}
				}).show();
	}
	
	
	@Override
	public void onDestroyState() {
		super.onDestroyState();
		super.onDestroyView();

		memo = null;
		// Clears the manager's shared compressed-path map so the paths of this session do not
		// carry into the next editor.
		if (memoManager != null && memoManager.getCompressPathMap() != null) {
			memoManager.getCompressPathMap().clear();
		}

		if (this.loadingDialog != null) {
			this.loadingDialog.reset();
		}
		
		// References are dropped so the destroyed view no longer holds the activity, dialogs or
		// editor.
		this.loadingDialog = null;
		this.remindTimeLayout = null;
		deleteLayout = null;
		richEditText = null;
		pictureLayout = null;
		msgHandler = null;
		confirmDialog = null;
		memoActivity = null;
		remindPicker = null;
	}
}
