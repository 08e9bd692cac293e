/*
 * Lets the user write a text appeal of at most 140 characters against one attendance punch record,
 * attach up to four images, and submit both. initFromIntent or restoreState supplies the record id
 * and enterprise id. onShow then asks for the record details and, while still unknown, whether
 * local images may be chosen. Command 44 replies fill the record, set that permission and report
 * the submit result, and command 29 replies report image upload progress. Selected images and
 * their uploaded URLs live in the image manager taken from the main app, which this view also
 * reads when saving state and submitting.
 */
package com.norraVik.view.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.sign.SignEditOfImagesAdapter;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.AttendancePM;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceRecordViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.nineGrid.NineGridView;
import com.norraVik.widget.nineGrid.OnItemClickListener;

public class AttendanceAppealsEditView extends BaseView
{
	/**
	 * Read from intent extra "1/" (default -1) or saved state; sent as param15, compared in
	 * onKeyEvent, and used to accept only matching subcommand 20 replies.
	 */
	private int enterpriseId;
	/**
	 * Built from the intent's record id with no other fields; subcommand 8 replies fill it and
	 * mark it revised, which submission requires.
	 */
	private AttendanceRecordViewData recordData;
	
	private TextView timeText;
	private TextView addressText;
	private TextView weekTimeText;
	private TextView companyText;
	private ImageView punchCardImage;
	private ImageView addressIcon;
	private TextView statusText;
	private TextView punchCardText;
	private TextView detailTimeText;
	private TextView addressDetailText;
	
	private EditText contentEdit = null;
	private TextView textSizeText = null;
	private NineGridView imageGrid = null;
	private LoadingDialog waitDialog = null;
	
	private SignEditOfImagesAdapter imageAdapter = null;
	/**
	 * Image manager obtained from the main app in attachActivity; it holds the
	 * path-to-uploaded-URL map and is released and nulled in onDestroyState.
	 */
	private ImageSelectManager appealsData = null;
	/**
	 * 0 means no submit is waiting. A send sets it to 1 and a subcommand 10 reply resets it. Extra
	 * taps while waiting count up, e.g. 1→2→3→4, and 4 wraps to 0, so the fourth extra tap lets
	 * the next one send again.
	 */
	private int submitCount = 0;
	/**
	 * Stays UNDEFINE until a subcommand 20 reply for this enterprise and record. Only TRUE makes
	 * the add cell offer a choice of album or camera; FALSE and UNDEFINE open the camera directly.
	 */
	private BooleanExtended ableSelectLocalImg = BooleanExtended.UNDEFINE;
	
	public AttendanceAppealsEditView()
	{
		setLayoutResId(R.layout.act_attendance_appeals_edit);
	}
	
	/**
	 * Attaches the activity before returning so appealsData is set before any view or listener
	 * uses it.
	 */
	public static AttendanceAppealsEditView newInstance(BaseActivity activity)
	{
		AttendanceAppealsEditView appealsEditView = new AttendanceAppealsEditView();
		appealsEditView.attachActivity(activity);
		return appealsEditView;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		
		// The click listener, save and restore code and submit path all dereference appealsData,
		// so attachActivity must run before them.
		this.appealsData = this.activity.getMainApp().getImageSelectManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.punchCardImage = (ImageView)this.rootView.findViewById(R.id.iv_attendance_punch_card);
		this.punchCardText = (TextView)this.rootView.findViewById(R.id.tv_attendance_punch_card);
		this.timeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_time);
		this.statusText = (TextView)this.rootView.findViewById(R.id.tv_attendance_status);
		this.weekTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_week_time);
		this.detailTimeText = (TextView)this.rootView.findViewById(R.id.tv_attendance_detail_time);
		this.companyText = (TextView)this.rootView.findViewById(R.id.tv_attendance_company);
		this.addressIcon = (ImageView)this.rootView.findViewById(R.id.iv_attendance_address);
		this.addressText = (TextView)this.rootView.findViewById(R.id.tv_attendance_address);
		this.addressDetailText = (TextView)this.rootView.findViewById(R.id.tv_attendance_address_detail);
		this.textSizeText = (TextView)this.rootView.findViewById(R.id.tv_text_size);
		// The counter starts at "0/140" before any text is typed.
		this.textSizeText.setText(this.createPage(0));
		
		this.contentEdit = (EditText)this.rootView.findViewById(R.id.et_appeals_content);
		this.imageGrid = (NineGridView)rootView.findViewById(R.id.gv_appeals_image);
		this.setupListeners();
		
		// 4 matches the four-image limit that the grid click listener enforces.
		this.imageAdapter = new SignEditOfImagesAdapter(this.activity, 4);
		this.imageGrid.setAdapter(this.imageAdapter);
		
		return this.rootView;
	}
	
	/**
	 * Copies recordData into the header views and does nothing while it is null; the subcommand 8
	 * handler calls it after updating the record.
	 */
	private void updateRecordViews()
	{
		if(this.recordData == null)
		{
			return;
		}
		
		this.recordData.bindView(this.activity, this.punchCardImage, this.punchCardText
				, this.timeText, this.statusText);
		// 原排班时间
		this.weekTimeText.setText(TimeUtil.getWeekDayName(this.activity, this.recordData.getScheduledTime(), true));
		this.detailTimeText.setText(TimeUtil.formatTime(this.recordData.getScheduledTime(), "yyyy-MM-dd"));
		// 公司名
		UserViewData userViewData = this.activity.getMainApp().getEnterpriseData();
		if(userViewData != null)
		{
			AttendanceDayItem dayItem = userViewData.getDayItem(this.enterpriseId);
			if(dayItem != null)
			{
				this.companyText.setText(dayItem.getDetailName());
			}
		}
		// The address icon is shown when either the note or the address is non-empty. For example,
		// with an empty note and address "A", the else branch hides the icon, then the final line
		// shows it again.
		boolean visible = false;
		if(TextUtils.isEmpty(this.recordData.getNote()) == false)
		{
			this.addressIcon.setVisibility(View.VISIBLE);
			this.addressText.setText(this.recordData.getNote());
			visible = true;
		}
		else
		{
			this.addressIcon.setVisibility(View.GONE);
		}

        if(!TextUtils.isEmpty(this.recordData.getAddress())){
            this.addressDetailText.setVisibility(View.VISIBLE);
            this.addressDetailText.setText(this.recordData.getAddress());
            visible = true;
        }else{
            this.addressDetailText.setVisibility((View.GONE));
        }
        
        this.addressIcon.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	@Override
	public boolean onKeyEvent(int key)
	{
		// The key matches only when it equals this view's enterpriseId.
		return this.enterpriseId == key;
	}
	
	@SuppressLint("DefaultLocale")
	private String createPage(int num)
	{
		// Formats as count/limit, e.g. 37 typed characters give "37/140".
		return String.format("%d/%d", num, MAX_TEXT_LEN);
	}
	
	private static final int MAX_TEXT_LEN = 140;		
	private void setupListeners()
	{
		// The length filter stops input at 140 characters, so the counter cannot go past
		// "140/140".
		this.contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LEN)});
		this.contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Counts the whole text after every edit, treating a null Editable as 0.
				AttendanceAppealsEditView.this.textSizeText.setText(AttendanceAppealsEditView.this.createPage(s == null ? 0 : s.toString().length()));
			}
		});
		
		this.imageGrid.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				// Hides the keyboard before any branch opens another screen or shows a toast.
				AttendanceAppealsEditView.this.activity.closeSoftInput(AttendanceAppealsEditView.this.contentEdit);

				int imageCount = AttendanceAppealsEditView.this.appealsData.getImageCount();
				// Positions below imageCount are existing images. The preview gets every path, and
				// the tap is ignored when the tapped path is not a key of the image map.
				if(position < imageCount)
				{
					String[] paths = new String[imageCount];
					for(int i = 0; i < imageCount; i++)
					{
						paths[i] = AttendanceAppealsEditView.this.appealsData.getImage(i).getImagePath();
					}
					
					if(AttendanceAppealsEditView.this.appealsData.getImageMap().containsKey(paths[position]) == false)
					{
						return;
					}
					
					ActivitySwitcher.openChatPhotoPreviewViewArray(AttendanceAppealsEditView.this.activity, position, paths, 5);
				}
				else if(imageCount >= 4)
				{
					AttendanceAppealsEditView.this.activity.showFormattedToast(R.string.one_time_max_n_pic, new Object[]{4});
				}
				else if(AttendanceAppealsEditView.this.recordData != null && position == imageCount)
				{
					if(AttendanceAppealsEditView.this.ableSelectLocalImg == BooleanExtended.TRUE)
					{
						AttendanceAppealsEditView.this.showImageSourceDialog();
					}
					else
					{
						// While permission is unknown the request is sent again, but the camera
						// still opens without waiting for the reply.
						if(AttendanceAppealsEditView.this.ableSelectLocalImg == BooleanExtended.UNDEFINE)
						{
							AttendancePM pm = AttendancePM.createLoginSetting(AttendanceAppealsEditView.this.enterpriseId
									, AttendanceAppealsEditView.this.recordData.getRecordId());
							AttendanceAppealsEditView.this.activity.sendMessage(pm);
						}
						// Source type 11 is set on the manager before the camera opens, the same
						// value both dialog choices set.
						AttendanceAppealsEditView.this.activity.getMainApp().getImageSelectManager().setSourceType(11);
						ActivitySwitcher.openTakePhotoTmpEmpty(AttendanceAppealsEditView.this.activity);
					}
				}
			}
		});
	}
	
	/**
	 * Shows a two-item chooser: index 0 sets type 11, clears the current selection and opens the
	 * album; any other index sets type 11 and opens the camera without clearing.
	 */
	private void showImageSourceDialog()
	{
		HashList<Integer, String> hashItems = new HashList<Integer, String>();
		hashItems.append(0, this.activity.getStringRes(R.string.modify_head_icon_from_album));
		hashItems.append(1, this.activity.getStringRes(R.string.take_photo));
		new CommonDialog.CommonDialogBuilder(this.activity)
				.setGravity(2)
				.setItemLabels(hashItems)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener()
				{
					@Override
					public void onIndexChanged(int index)
					{
						ImageSelectManager mgr = AttendanceAppealsEditView.this.activity.getMainApp().getImageSelectManager();
						if(index == 0)
						{
							mgr.setSourceType(11);
							mgr.clearSelection();
							ActivitySwitcher.openPhotoAlbum(AttendanceAppealsEditView.this.activity);
						}
						else
						{
							mgr.setSourceType(11);
							ActivitySwitcher.openTakePhotoTmpEmpty(AttendanceAppealsEditView.this.activity);
						}
					}
				})
				.build();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case android.R.id.home:
			this.activity.backAndRelease();
			break;
		case R.id.item_first:
			this.activity.closeSoftInput(this.contentEdit);
			// When the back setting is disabled the tap only closes the keyboard.
			if(this.activity.isBackSettingEnabled() == false)
			{
				break;
			}
			
			if(this.recordData == null)
			{
				this.activity.showToastRes(R.string.act_exception_please_try_letter);
				break;
			}
			
			if(this.recordData.isRevised() == false)
			{
				this.activity.showToastRes(R.string.data_not_init);
				break;
			}
			
			// A null URL array is treated as an upload still in progress, and the submit stops
			// with a toast.
			String[] pathUrls = this.appealsData.getUploadedUrls();
			if(pathUrls == null)
			{
				this.activity.showToastRes(R.string.is_uploading_sign_images);
				Logger2.wtf("attendance~", "AttendanceAppealsEditView(submitSign) : is uploading images");
				break;
			}
			
			if(this.submitCount > 0)
			{
				Logger2.info("attendance~", "AttendanceAppealsEditView(click commit button) size: " + this.submitCount);
				this.submitCount++;
				if(this.submitCount > 3)
				{
					this.submitCount = 0;
				}
				
				this.activity.showToastRes(R.string.submitting_data_and_wait);
			}
			else
			{
				this.submitCount++;
				// The subcommand 10 request carries enterprise, record id, time status, appeal
				// text and uploaded URLs. Its reply is handled in case 10 of
				// registerMessageHandler.
				AttendancePM pm = AttendancePM.createWithSubCmd(10);
				pm.setParam15(this.enterpriseId);
				pm.setIndexedParam5(0, this.recordData.getRecordId());
				pm.setIndexedParam24(0, this.recordData.getTimeStatus());
				pm.setText28(this.contentEdit.getText().toString());
				pm.setNames29(pathUrls);
				this.activity.sendMessage(pm);
				// The dialog closes on the subcommand 10 reply or after its one-minute timeout.
				this.showLoading(true);
			}
			break;
		}
		
		return true;
	}
	
	@Override
	public void onShow()
	{
		// Refreshes the image grid so images picked on other screens appear here. With a record
		// known, it re-requests the image permission while unknown and, if visible, sends a
		// subcommand 9 request for this record.
		super.onShow();
		
		if(this.imageAdapter != null)
		{
			this.imageAdapter.refresh();
		}
		
		if(this.recordData != null)
		{
			if(this.ableSelectLocalImg == BooleanExtended.UNDEFINE)
			{
				AttendancePM pm = AttendancePM.createLoginSetting(this.enterpriseId, this.recordData.getRecordId());
				this.activity.sendMessage(pm);
			}
			
			if(this.isVisibleState())
			{
				AttendancePM pm = AttendancePM.createWithSubCmd(9);
				pm.setIndexedParam5(0, this.recordData.getRecordId());
				pm.setParam15(this.enterpriseId);
				this.activity.sendMessage(pm);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// The image paths and URLs go in as two parallel arrays built from the map's keys and
		// values. They are written only when the map is non-empty.
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("enterpriseId", this.enterpriseId);
		savedInstanceState.putParcelable("recordData", this.recordData);
		savedInstanceState.putInt("isAbleSelectLocalImg", BooleanExtended.getBooleanValue(this.ableSelectLocalImg));
		savedInstanceState.putString("appealsContent", this.contentEdit.getText().toString());
		
		HashList<String, String> imageMap = this.appealsData.getImageMap();
		int size = imageMap.size();
		if(size > 0)
		{
			String[] paths = imageMap.keys().toArray(new String[size]);
			String[] pathUrls = imageMap.values().toArray(new String[size]);
			savedInstanceState.putStringArray("pathList", paths);
			savedInstanceState.putStringArray("urlList", pathUrls);
		}
	}
	
	/**
	 * Writes to contentEdit, so call it after onCreateView. Images come back only when both arrays
	 * exist and have equal length; otherwise no image is restored. The log line dereferences
	 * recordData.
	 */
	public void restoreState(Bundle savedInstanceState)
	{
		this.enterpriseId = savedInstanceState.getInt("enterpriseId");
		this.recordData = (AttendanceRecordViewData)savedInstanceState.getParcelable("recordData");
		this.ableSelectLocalImg = BooleanExtended.getBooleanExtended(savedInstanceState.getInt("isAbleSelectLocalImg"));
		this.contentEdit.setText(savedInstanceState.getString("appealsContent"));
		
		String[] paths = savedInstanceState.getStringArray("pathList");
		String[] pathUrls = savedInstanceState.getStringArray("urlList");
		if(paths != null && pathUrls != null)
		{
			int len = paths.length;
			if(len == pathUrls.length)
			{
				for(int i = 0; i < len; i++)
				{
					this.appealsData.addPath(paths[i]);
					this.appealsData.setUploadedUrl(paths[i], pathUrls[i]);
				}
				Logger2.info("attendance~", "AttendanceAppealsEditView"
						+ ",initBySaveInstanceState"
						+ ", " + this.enterpriseId
						+ " , " + this.recordData.getRecordId()
						+ " , " + this.ableSelectLocalImg);
			}
		}
	}
	
	/**
	 * The record id comes from extra "2/" (default 0) and the enterprise from "1/" (default -1).
	 * All other record fields stay unset until a subcommand 8 reply marks the record revised.
	 */
	public void initFromIntent(Intent intent)
	{
		this.recordData = new AttendanceRecordViewData(intent.getIntExtra("2/", 0));
		this.enterpriseId = intent.getIntExtra("1/", -1);
		Logger2.info("attendance~", "AttendanceAppealsEditView"
				+ ",initByIntent"
				+ ", " + this.recordData.getRecordId()
				+ " , " + this.enterpriseId);
	}
	
	@Override
	public void onDestroyState()
	{
		if(this.imageAdapter != null)
		{
			this.imageAdapter.release();
		}
		this.imageGrid.setOnItemClickListener(null);
		this.appealsData.release();
		
		this.contentEdit = null;
		this.imageGrid = null;
		this.waitDialog = null;
		this.appealsData = null;
		this.imageAdapter = null;
		this.submitCount = 0;
		
		super.onDestroyState();
	}
	
	@Override
	protected void registerMessageHandler()
	{
		// Command 44 carries attendance replies and command 29 carries image upload events.
		this.registerListener(44, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				AttendancePM pm = AttendancePM.fromBundle(msg.getData());
				switch(pm.getSubCMD())
				{
				// The reply lists param4 records. Only the entry whose id equals this record's id
				// updates it, marks it revised so submit is allowed, and redraws the header.
				case 8:
					if(AttendanceAppealsEditView.this.recordData == null)
					{
						return;
					}
					
					int size = pm.getParam4();
					for(int i = 0; i < size; i++)
					{
						if(pm.getIndexedParam5(i) == AttendanceAppealsEditView.this.recordData.getRecordId())
						{
							AttendanceAppealsEditView.this.recordData.setRecordTime(pm.getIndexedParam16(i));
							AttendanceAppealsEditView.this.recordData.setScheduledTime(pm.getIndexedParam52(i));
							AttendanceAppealsEditView.this.recordData.setPunchType(pm.getIndexedParam17(i));
							AttendanceAppealsEditView.this.recordData.setTimeStatus(pm.getIndexedParam18(i));
							AttendanceAppealsEditView.this.recordData.setNote(pm.getIndexedText14(i));
							AttendanceAppealsEditView.this.recordData.setAddress(pm.getIndexedText13(i));
							AttendanceAppealsEditView.this.recordData.setRevised(true);
							AttendanceAppealsEditView.this.updateRecordViews();
						}
					}
					break;
				// Every result closes the dialog, resets submitCount so the next tap sends again,
				// and shows any hint. Only result code 0 leaves the screen; other codes stay so
				// the user can retry.
				case 10:
					AttendanceAppealsEditView.this.showLoading(false);
					
					int reasonCode = pm.getResultCode();
					String tip = pm.getResultHint();
					AttendanceAppealsEditView.this.submitCount = 0;
					if(TextUtils.isEmpty(tip) == false)
					{
						AttendanceAppealsEditView.this.activity.showToast(tip);
					}
					
					if(reasonCode == 0)
					{
						AttendanceAppealsEditView.this.activity.switchToLastActivity();
					}
					break;
				// The reply is accepted only when both the enterprise id and its first record id
				// match; flag44 decides TRUE or FALSE.
				case 20:
					if(AttendanceAppealsEditView.this.recordData != null && AttendanceAppealsEditView.this.enterpriseId == pm.getParam15())
					{
						if(AttendanceAppealsEditView.this.recordData.getRecordId() == pm.getIndexedParam5(0))
						{
							AttendanceAppealsEditView.this.ableSelectLocalImg = pm.isFlag44() == true ? BooleanExtended.TRUE : BooleanExtended.FALSE;
						}
					}
					break;
				}
			}
		});
		
		this.registerListener(29, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatGroupCmd cmd = ChatGroupCmd.fromBundle(msg.getData());
				switch(cmd.getSubCMD())
				{
				// Progress for one image, keyed by its local path.
				case 7:
					String path = cmd.getLabel();
					int progress = cmd.getRank();
					Logger2.wtf("attendance~", "AttendanceAppealsEditView(IMAGE_PROGRESS) : " + progress);
					AttendanceAppealsEditView.this.imageAdapter.updateProgress(path, progress);
					break;
				case 8:
					path = cmd.getLabel();
					String pathUrl = cmd.getAlias();
					int result = cmd.getWeight();
					Logger2.wtf("attendance~", "AttendanceAppealsEditView(IMAGE_RESULT) : " + result + " , " + path);
					// On KIND_1 the URL is stored against the path and the cell shows 100. Any
					// other result removes the image and passes -1 to the adapter.
					if(result == ChatGroupCmd.KIND_1)
					{
						AttendanceAppealsEditView.this.appealsData.setUploadedUrl(path, pathUrl);
						AttendanceAppealsEditView.this.imageAdapter.updateProgress(path, 100);
					}
					else
					{
						AttendanceAppealsEditView.this.appealsData.removeImage(path);
						AttendanceAppealsEditView.this.imageAdapter.updateProgress(path, -1);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * The dialog is created lazily and reused. Showing is skipped while it is already visible, and
	 * the timeout is 1*60*1000 = 60000 ms.
	 */
	private void showLoading(boolean show)
	{
		if(show)
		{
			if(this.waitDialog == null)
			{
				this.waitDialog = new LoadingDialog(this.activity);
			}
			
			if(this.waitDialog.isShowing() == false)
			{
				this.waitDialog.show(this.activity.getStringRes(R.string.company_contacts_loading)
						, 1 * 60 * 1000
						, new LoadingDialog.LoadingDialogCallback()
				{
					@Override
					public boolean onTimeout()
					{
						return true;
					}
				});
			}
		}
		else
		{
			if(this.waitDialog != null && this.waitDialog.isShowing())
			{
				this.waitDialog.dismiss();
			}
		}
	}
}
