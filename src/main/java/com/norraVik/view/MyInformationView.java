/*
 * Shows the signed-in user's own profile: head photo, nickname, id, masked phone, gender,
 * signature, one row per joined enterprise and a QR-code entry. onShow reloads the head image,
 * requests user info with sub-command 0 and may post a one-time guide bubble over the QR row. The
 * reply on channel 8 fills the rows and sets hasLoaded, which gates the name, gender and signature
 * editors. Listeners on channels 2, 0 and 41 refresh the head after updates or ask for the profile
 * again. attachActivity must run before onCreateView and before any EnterpriseInfoItem is built,
 * since both use the activity it stores.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MyInformationActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.viewData.MultiValueViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.bubble.BubblePopup;
import com.norraVik.widget.divider.DividerLinearLayout;
import com.norraVik.widget.newDialog.CommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyInformationView extends BaseView {

	private MyInformationActivity activity = null;

	private RelativeLayout headLayout;
	private ImageView headView;
	/**
	 * Read from the app in attachActivity and possibly null; most uses check it before reading.
	 */
	private UserViewData userData = null;
	private CommonViewRL nameView;
	private CommonViewRL zallaRixIdView;
	private CommonViewRL phoneView;
	private CommonViewRL genderView;
	private CommonViewRL signatureView;
	private CommonViewRL workingInfoView;
	private CommonViewRL qrCodeView;
	private DividerLinearLayout contentLayout;
	/**
	 * Holds display options rather than a loader; they are passed to ImageLoader for each
	 * enterprise logo.
	 */
	private DisplayImageOptions imageLoader;
	/**
	 * Becomes true on the first sub-command 0 reply; the name, gender and signature rows ignore
	 * taps until then.
	 */
	private boolean hasLoaded = false;
	
	public MyInformationView() {
		
		super();
		this.setLayoutResId(R.layout.my_information);
	}
	
	public static MyInformationView create(MyInformationActivity activity) {
		
		MyInformationView view = new MyInformationView();
		view.attachActivity(activity);
		
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again is skipped, so user data and display options are not
		// re-read.
		if (this.activity != activity) {
			super.attachActivity(activity);
			this.activity = (MyInformationActivity)activity;
			userData = activity.getMainApp().getEnterpriseData();
			imageLoader = activity.getMainApp().getDisplayImageOptions();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.headLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_head);
		this.headView = (ImageView) this.rootView.findViewById(R.id.iv_head);
		this.nameView = (CommonViewRL)this.rootView.findViewById(R.id.cvName);
		this.zallaRixIdView = (CommonViewRL)this.rootView.findViewById(R.id.cvZallaRixYunId);
		this.phoneView = (CommonViewRL)this.rootView.findViewById(R.id.cvPhone);
		this.genderView = (CommonViewRL)this.rootView.findViewById(R.id.cvGender);
		this.signatureView = (CommonViewRL)this.rootView.findViewById(R.id.cvSignature);

		this.contentLayout = (DividerLinearLayout) this.rootView.findViewById(R.id.dll_content_second);
		this.workingInfoView = (CommonViewRL)this.rootView.findViewById(R.id.cvWorkingInfo);
		
		this.qrCodeView = (CommonViewRL)this.rootView.findViewById(R.id.cvMyQrCode);
		
		this.bindClickListeners();


		return this.rootView;
	}

	private void bindClickListeners() {
		
		// Tapping the head area opens a two-entry dialog: index 0 opens the photo album, and any
		// other index opens the camera. Both set the same image source type first.
		this.headLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				HashList<Integer, String> labels = new HashList<Integer, String>(); 
				
				labels.append(0, MyInformationView.this.activity.getStringRes(R.string.modify_head_icon_from_album));
				labels.append(1, MyInformationView.this.activity.getStringRes(R.string.take_photo));

				new CommonDialog.CommonDialogBuilder(MyInformationView.this.activity).setGravity(2).setItemLabels(labels)
						.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
							
							@Override
							public void onIndexChanged(int index) {
								StatisticsHelper.recordEvent(10036, 0);
								ImageSelectManager imgSelectManager = MyInformationView.this.activity.getMainApp().getImageSelectManager();
								if(index == 0) {
									imgSelectManager.setSourceType(2);
									ActivitySwitcher.openPhotoAlbum(MyInformationView.this.activity);
								} else {
									imgSelectManager.setSourceType(2);
									ActivitySwitcher.openTakePhotoTmpEmpty(MyInformationView.this.activity);
								}
							}
						}).show();
			}
		});

		// The head image has its own listener, so a tap on it opens the photo preview rather than
		// the change-head dialog of the surrounding layout.
		this.headView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivitySwitcher.openHeadPhotoPreview(MyInformationView.this.activity, MyInformationView.this.userData);
			}
		});


		this.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!MyInformationView.this.hasLoaded) {
					return;
				}
				StatisticsHelper.recordEvent(10035, 0);
				// Clears any department selection before opening the nickname editor in mode 0,
				// seeded with the nickname shown.
				MyInformationView.this.activity.getMainApp().getDepartmentSelectionHolder().setSelectedItem((MultiValueViewData) null);
				ActivitySwitcher.openModifyNickName(MyInformationView.this.activity, 0, MyInformationView.this.nameView.getRightContent());
			}
		});

		this.genderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!MyInformationView.this.hasLoaded) {
					return;
				}

				StatisticsHelper.recordEvent(10032, 0);
				
				// Gender is read back from the shown text. Only the gender_man and gender_woman
				// texts map to 1 and 2; anything else, including "-", gives 0.
				String genderStr = MyInformationView.this.genderView.getRightContent();
				int gender = 0;
				
				if (!TextUtils.isEmpty(genderStr) && genderStr.equals(activity.getString(R.string.gender_man))) {
					gender = 1;
				}else if (!TextUtils.isEmpty(genderStr) && genderStr.equals(activity.getString(R.string.gender_woman))) {
					gender = 2;
				}
				
				ActivitySwitcher.openModifyGender(MyInformationView.this.activity, gender);
			}
		});

		
		this.signatureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!MyInformationView.this.hasLoaded) {
					return;
				}

				StatisticsHelper.recordEvent(10030, 0);
				
				String signature = MyInformationView.this.signatureView.getRightContent();
				
				ActivitySwitcher.openModifySignature(MyInformationView.this.activity, signature);
			}
		});
		
		// The QR row is not gated by hasLoaded and opens at any time.
		this.qrCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticsHelper.recordEvent(10034, 0);
				ActivitySwitcher.openQRCodeMyInfo(MyInformationView.this.activity);				
			}
		});
	}	

	@Override
	public void onShow() {
		super.onShow();

		// Runs before the visibility check, so the head reloads on every show.
		this.refreshUserView();
		if(this.isVisibleState()) {
			
			if(this.userData != null){
				this.userData.checkLimits(this.activity);
			}
			
			// The reply comes back on channel 8 with sub-command 0 and is handled by bindUserInfo.
			this.activity.sendMessage(UserInfoMessage.createSubCmd(0));

			// TIP
			if (this.activity.getMainApp().getAccountMgr().isNeedShowGuide(this.activity, "2/")) {
				this.rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (MyInformationView.this.activity != null) {
							MyInformationView.this.activity.getMainApp().getAccountMgr().setGuideShown(activity, "2/");

							BubblePopup.createFromResource(MyInformationView.this.activity,
									R.string.scan_code_add_friend,
									MyInformationView.this.qrCodeView,
									new BubblePopup.PositionCallback() {
										@Override
										public void fillArrowPoint(Rect clampRect, Point arrowPoint) {
											// Puts the arrow a third of the way across the clamp
											// rect on its bottom edge; a rect with left 0 and
											// width 300 gives x = 100.
											arrowPoint.x = clampRect.left + clampRect.width()/3;
											arrowPoint.y = clampRect.bottom;
										}
									}).setArrowMarginLeft(ScreenInfo.dipToPx(15.0F, activity)) .show();
						}
					}
				}, 50L);

			}
			
		}
		
		// The working-info row shows only when user data exists and the account is not personal.
		this.workingInfoView.setVisibility( this.userData==null|| this.userData.isPersonalAccount()==true?false:true);
		
	}


	private void bindUserInfo(UserInfoMessage um){
		this.nameView.setRightContentText(um.getNickName());
		this.zallaRixIdView.setRightContentText(um.getDigitId());


		String phone = um.getCellphone();
		// Masks every digit that has three digits before it and two after it, so "13812345678"
		// shows as "138******78"; an empty phone shows "--".
		this.phoneView.setRightContentText(TextUtils.isEmpty(phone) ? "--" : phone.replaceAll("(?<=\\d{3})\\d(?=\\d{2})", "*"));
		
		// Codes 1 and 2 show the localized male and female texts; any other code shows "-", which
		// the gender click handler maps back to 0.
		switch (um.getGender()) {
		case 1:
			this.genderView.setRightContentText(R.string.gender_man);
			break;

		case 2:
			this.genderView.setRightContentText(R.string.gender_woman);
			break;

		default:
			this.genderView.setRightContentText("-");
			break;
		}
		
		this.signatureView.setRightContentText(um.getSignature());
		// The enterprise rows are rebuilt on each reply, so repeated replies do not add duplicate
		// rows.
		this.contentLayout.removeAllViews();
		int enterpriseSize = um.getEnterpriseSize();
		for (int i = 0; i < enterpriseSize; i++) {
			EnterpriseInfoItem item = new EnterpriseInfoItem();
			// extraText2 of each enterprise fills the row's job line.
			item.bind(um.getEnterpriseId(i), um.getEnterpriseName(i), um.getExtraText2(i), um.getEnterpriseLogo(i));
			this.contentLayout.addView(item.getView());
		}
		
	}
	
	private void refreshUserView(){
		if (this.userData != null) {
			this.userData.setTimestamp(System.currentTimeMillis() + 1);
			this.userData.loadInto(this.activity, this.headView);
		}
	}
	
	@Override
	protected void registerMessageHandler() {
		this.registerListener(2, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				// Only sub-command 3 is handled; any other sub-command is ignored.
				ItemListMessage ilm = ItemListMessage.fromBundle(msg.getData());
				switch (ilm.getSubCMD()) {
				case 3:
					// Applies only to the current user. The default head, the own head's file name
					// and its URL arrive in the thumbnail, author and description slots.
					if (userData != null && userData.getKey().equals(ilm.getText(0))) {
						userData.setFilePath(ilm.getThumbnail(0));
						userData.setThumbPath(ilm.getAuthor(0));
						userData.setFileName(ilm.getDescription(0));
						
						// Reloads the head from the paths just stored.
						refreshUserView();
					}
					break;

				default:
					break;
				}
				
			}
		});

		// Any message on channel 0 reloads the head, whatever its content.
		this.registerListener(0, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				refreshUserView();
			}
		});
		
		this.registerListener(8, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				UserInfoMessage um = UserInfoMessage.fromBundle(msg.getData());
				
				switch (um.getSubCMD()) {
				case 0:
					// Only the sub-command 0 reply that onShow requests fills the rows; other
					// sub-commands are ignored.
					hasLoaded = true;
					bindUserInfo(um);
					break;


				default:
					break;
				}
			
			}
			
		});
		
		
		// Sub-command 3 on channel 41 triggers a fresh profile request, so the enterprise rows are
		// rebuilt from a new reply.
		this.registerListener(41, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				EnterpriseInfoRequest req = EnterpriseInfoRequest.fromBundle(msg.getData());
				switch (req.getSubCMD()) {
				case 3:
					MyInformationView.this.activity.sendMessage(UserInfoMessage.createSubCmd(0));
					break;

				default:
					break;
				}
			
			}
			
		});
		
		
		
	}
	
	/**
	 * One row in the enterprise list. Its fields inflate through the outer activity, so it must
	 * be created only after attachActivity.
	 */
	private class EnterpriseInfoItem {
		@SuppressLint("InflateParams")
		View itemView = MyInformationView.this.activity.getLayoutInflater().inflate(R.layout.enterprise_info_item, null);
		TextView nameView = (TextView) this.itemView.findViewById(R.id.tv_enterprise_name);
		TextView dutyView = (TextView) this.itemView.findViewById(R.id.tv_enterprise_duty);
		ImageView headView = (ImageView) this.itemView.findViewById(R.id.iv_enterprise_head);
		
		View getView() {
			return this.itemView;
		}
		
		/**
		 * An empty job shows "--". The logo loads asynchronously into the row's image, and a tap
		 * records a statistic and opens the enterprise information screen for this row's id.
		 */
		void bind(final int enterpriseId, String enterpriseName, String userWork, String enterpriseLogo) {
			this.nameView.setText(enterpriseName);
			this.dutyView.setText(TextUtils.isEmpty(userWork) ? "--" : userWork);
			
			ImageLoader.getInstance().displayImage(enterpriseLogo, this.headView, MyInformationView.this.imageLoader);
			
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.recordEvent(10029, 0);
					ActivitySwitcher.openMyEnterpriseInformation(MyInformationView.this.activity, enterpriseId);
				}
			});
		}
		
	}
	
}
