/*
 * Shows the "me" tab: the user's avatar, name and digit id in a header, plus four rows for
 * enterprise, recommend-to-friend, help and settings. Both the header and the enterprise row read
 * the user data object from the main app; refreshUserInfo redraws the header and
 * refreshEnterpriseState picks the enterprise row's text. Those two refreshes run from
 * onCreateView and from the handlers for message ids 2, 0 and 41. onViewResume sends item-list
 * requests keyed by the user key, and the replies return through handler 2. The activity must be
 * attached before onCreateView, because every refresh dereferences it.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.iminc.ShareMenu;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.menu.GridViewMenu;

@SuppressLint("ValidFragment")
public class VpMyView extends BaseView implements View.OnClickListener
{
	/**
	 * Set in attachActivity and used by every refresh and handler, so it must be non-null before
	 * any of them run.
	 */
	private MainActivity activity = null;
	
	private RelativeLayout briefIntroLayout = null;
	private ImageView headImage = null;
	private TextView nameText = null;
	private TextView digitIdText = null;
	private CommonViewRL ownedBusinessView = null;
	private CommonViewRL recommendToFriendView = null;
	private CommonViewRL helpCenterView = null;
	private CommonViewRL settingView = null;
	/**
	 * Created in the constructor so that attachActivity can send its key at once; handler 2 copies
	 * title, thumbnail, tag and display name into it from reply entries whose text equals that
	 * key.
	 */
	private SettingItem myViewData = null;
	/**
	 * Red marker whose visibility onViewResume sets from the "2/" guide flag.
	 */
	private View qrCodeRedView = null;
	/** redraws the header when the user's own data changes */
	private final ImageViewData.ViewDataListener userListener = new ImageViewData.ViewDataListener()
	{
		@Override
		public void onChanged(String key, ImageViewData vd)
		{
			refreshUserInfo();
		}
	};
	/**
	 * Returns null until onCreateView has looked the row up.
	 */
	public View getOwnedBusinessView()
	{
		return ownedBusinessView;
	}
	
	/**
	 * Only the layout id and myViewData are set here; the activity arrives later through
	 * attachActivity, usually via newInstance.
	 */
	public VpMyView()
	{
		setLayoutResId(R.layout.vp_my);
		myViewData = new SettingItem(0);
	}
	
	public static VpMyView newInstance(BaseActivity activity)
	{
		VpMyView view = new VpMyView();
		view.attachActivity(activity);
		return view;
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		// The item-list request for myViewData goes out on every call, even when the same activity
		// is passed again and the block below is skipped.
		activity.sendMessage(ItemListMessage.createWithText(0, myViewData.getKey()));
		
		// Reference comparison, so super.attachActivity and afterAttach run once per distinct
		// activity; the cast throws ClassCastException for an activity that is not a MainActivity.
		if (this.activity != activity)
		{
			super.attachActivity(activity);
			this.activity = (MainActivity) activity;
			afterAttach();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The super call comes first because every lookup below reads rootView.
		briefIntroLayout = (RelativeLayout) rootView.findViewById(R.id.rl_brief_intro);
		
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		digitIdText = (TextView) rootView.findViewById(R.id.tv_digit_id);
		ownedBusinessView = (CommonViewRL)rootView.findViewById(R.id.cvOwnedBusiness); // 我的企业
		recommendToFriendView = (CommonViewRL)rootView.findViewById(R.id.cvRecommendToFriend); // 推荐给好友
		helpCenterView = (CommonViewRL)rootView.findViewById(R.id.cvHelpCenter); // 帮助中心
		settingView = (CommonViewRL)rootView.findViewById(R.id.cvSetting);
		qrCodeRedView = rootView.findViewById(R.id.qrCodeRedIv);

		// Both refreshes read the user data. refreshUserInfo returns quietly when it is null, and
		// refreshEnterpriseState only logs an error.
		refreshUserInfo();
		refreshEnterpriseState();
		bindClickListeners();
		return rootView;
	}

	/**
	 * Picks the enterprise row's right-hand text from the day count and the label count. With a
	 * day count of 0 it shows the not-entered string when the label count is 0 and the applying
	 * string otherwise. A day count of 3 shows "3", and a day count of exactly 1 shows the detail
	 * name of the first day item.
	 */
	private void refreshEnterpriseState()
	{
        UserViewData userViewData = activity.getMainApp().getEnterpriseData();
        if (userViewData != null)
        {

            int qrMeUserEnterpriseCount = userViewData.getDayCount();
            int myApplyEntCount = userViewData.getLabelCount();

            String enterpriseSummary = null;

            if (qrMeUserEnterpriseCount == 0)
            {
            	Logger2.wtf("debugTest", "YGD VpMyView(refreshEnterpriseState) : applyEnterpriseSize=" + myApplyEntCount);
                if (myApplyEntCount == 0)
                {
                    enterpriseSummary = activity.getStringRes(R.string.not_enter);
                }
                else
                {
                    enterpriseSummary = activity.getStringRes(R.string.apply_ing);
                }
            }
            else if (qrMeUserEnterpriseCount > 1)
            {
            	enterpriseSummary = String.valueOf(qrMeUserEnterpriseCount);
            }
            else
            {
                // Assumes the day item list has a first element whenever the count is not 0 or
                // above 1.
                enterpriseSummary = userViewData.getDayItems().getFirst().getDetailName();
            }
            
            ownedBusinessView.setRightContentText(enterpriseSummary);
            Logger2.info("multipleEnterprise", "enterpriseSize = " + qrMeUserEnterpriseCount);
        }
        else
        {
            Logger2.error("multipleEnterprise", "refreshEnterpriseState userViewData = null");
        }
	}

	/**
	 * Every clickable row shares this object as its listener, so onClick tells them apart by view
	 * id; headImage and qrCodeRedView get no listener.
	 */
	private void bindClickListeners()
	{
		ownedBusinessView.setOnClickListener(this);
		recommendToFriendView.setOnClickListener(this);
		helpCenterView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		briefIntroLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		// Every branch except recommend-to-friend records a statistics event before it navigates.
		switch(view.getId())
		{
		case R.id.rl_brief_intro:
			StatisticsHelper.recordEvent(10048, 0);//【Android】点击我-进入个人信息
			ActivitySwitcher.openMyInformation(activity);
			break;
		
		case R.id.cvOwnedBusiness: // 我的企业
			StatisticsHelper.recordEvent(10047, 0);//【Android】点击我-进入我的企业
			// Without loaded enterprise data the tap only records the event and opens nothing.
			if(activity.getMainApp().getEnterpriseData() != null)
			{
				ActivitySwitcher.openEnterpriseMain(activity);
			}

			break;
			
		case R.id.cvRecommendToFriend: // 推荐给好友
			
			// Declared final so the anonymous listener can capture it; the menu passes the
			// selected index to performAction and gets its boolean back.
			final ShareMenu shareMenu = new ShareMenu(activity);
			GridViewMenu.create(activity, activity.getStringRes(R.string.share_to_friend), shareMenu.getLabels(), shareMenu.getIcons(),
					new GridViewMenu.GridSelectListener(){
						@Override
						public boolean onItemSelected(int index)
						{
							return shareMenu.performAction(index);
						}
					});
			break;
			
		case R.id.cvHelpCenter: // 帮助中心
			StatisticsHelper.recordEvent(10046, 0);//【Android】点击我- 点击帮助与反馈
			// The help URL is the server base URL concatenated with the relative address held in a
			// string resource.
			String helpBaseUrl = ServerUrls.getYunBaseUrl();
			ActivitySwitcher.openWebBrowser(activity, helpBaseUrl + activity.getStringRes(R.string.help_and_feedback_address), activity.getStringRes(R.string.help_and_feedback), 11, true, false);
			break;
			
		case R.id.cvSetting:
			StatisticsHelper.recordEvent(10039, 0);//【Android】点击我- 点击设置
			ActivitySwitcher.openSetting(activity);
			break;
		
		}
	}
	
	
	/**
	 * Requests fresh data for the user key and registers userListener so that data changes redraw
	 * the header. It then sets the settings badge and the QR marker, and sends the same request
	 * again through sendUserInfoRequest.
	 */
	@Override
	public void onViewResume()
	{

		UserViewData userViewData = activity.getMainApp().getEnterpriseData();
		if (userViewData != null)
		{
			ItemListMessage itemListQrme = ItemListMessage.createWithText(0, userViewData.getKey());
			activity.sendMessage(itemListQrme);

			userViewData.addListener(activity, this.userListener);
		}

		// The new-version badge on settings follows the shared state holder, which handler 17 also
		// updates.
		if(activity.getMainApp().getStateHolder().isActive())
		{
			settingView.setRedPointText(R.string.new_version);
		}
		// The marker is visible only when the account manager says the "2/" guide still needs
		// showing.
		qrCodeRedView.setVisibility(!activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "2/")?View.GONE:View.VISIBLE);
		sendUserInfoRequest(activity);
	}


	/**
	 * Redraws the header from the user data. Example: with a day count of 0 and the enterprise
	 * guide still pending, the row's red point is shown; with a day count of 2 it is hidden.
	 */
	private void refreshUserInfo()
	{
		UserViewData userViewData = activity.getMainApp().getEnterpriseData();
		if (userViewData == null)
		{
			return;
		}

		userViewData.setTimestamp(System.currentTimeMillis());

		userViewData.loadInto(activity, headImage);
		nameText.setText(userViewData.getDisplayName());
		digitIdText.setText(userViewData.getDigitId());

		// The red point shows only with no enterprises and "guide_enterprise_status" enabled.
		boolean hideRedPoint = userViewData.getDayCount() >= 1 || !activity.getMainApp().getAccountMgr().isNeedShowGuide(activity, "guide_enterprise_status");
		ownedBusinessView.setRedPointHintVisible(!hideRedPoint);
	}

	/**
	 * The parameter hides the field of the same name; nothing is sent when the user data is
	 * absent.
	 */
	private void sendUserInfoRequest(BaseActivity activity)
	{
		UserViewData userViewData = activity.getMainApp().getEnterpriseData();

		if (userViewData != null)
		{
			ItemListMessage message = ItemListMessage.createWithText(0, activity.getMainApp().getEnterpriseData().getKey());
			activity.sendMessage(message);
		}
		
		
		
	}
	
	
	/**
	 * Registers four handlers: 2 for item-list replies, 0 for a full redraw, 17 for file progress
	 * and 41 for enterprise info.
	 */
	@Override
	protected void registerMessageHandler()
	{
		registerListener(2, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				ItemListMessage message = ItemListMessage.fromBundle(bundle);
				
				// 改变状态
				int length = message.getCount();
				// Every entry whose text equals myViewData's key overwrites its fields, so when
				// keys repeat the last matching entry wins.
				for (int i = 0; i < length; i++)
				{
					String key = message.getText(i);
					if (myViewData.getKey().equals(key))
					{
						myViewData.setTitle(message.getTitle(i));
						myViewData.setThumbPath(message.getThumbnail(i));
						myViewData.setTag(message.getAuthor(i));
						myViewData.setDisplayName(message.getDescription(i));
					}
				}
				
				// Only sub-command 3 redraws the header, and only when the first entry's text is
				// the current user's key.
				switch(message.getSubCMD())
				{
				case 3:
					UserViewData userViewData = activity.getMainApp().getEnterpriseData();
					if (userViewData != null)
					{
						String userKey = message.getText(0);
						if (userViewData.getKey().equals(userKey))
						{
							refreshUserInfo();
						}
					}
				}
				
			}
		});
		
		// Any message with id 0 redraws the header and the enterprise row, whatever it carries.
		registerListener(0, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				refreshUserInfo();
				refreshEnterpriseState();
			}
		});
		
		registerListener(17, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg)
			{
				FileProgressMessage message = FileProgressMessage.fromBundle(msg.getData());
				StateHolder statusHolder = activity.getMainApp().getStateHolder();
				// Sub-command 0 stores state 1 and the finished file path, sub-command 1 stores
				// state 2, and both put the new-version badge on the settings row; other
				// sub-commands are ignored.
				switch(message.getSubCMD())
				{
				case 0:
					String finishedFilePath = message.getFilePath();

					statusHolder.setState(1);
					statusHolder.setText(finishedFilePath);
					settingView.setRedPointText(R.string.new_version);
					
					break;
					
				case 1:
					statusHolder.setState(2);
					settingView.setRedPointText(R.string.new_version);
					break;
					
				}
			}
		});

		registerListener(41, new ListenerDispatcher.ListenerCallback(){
            @Override
            public void onMessage(Message msg)
            {
                EnterpriseInfoRequest m = EnterpriseInfoRequest.fromBundle(msg.getData());
                UserViewData userViewData = activity.getMainApp().getEnterpriseData();
                // The handler does nothing when no user data is loaded.
                if (userViewData != null)
                {
                    int subCMD = m.getSubCMD();

                    switch (subCMD)
                    {
                        case 4:
                            // Label ids from array "20" are added only when slot 22 is positive;
                            // the background-login flag and the refresh happen either way.
                            if (m.getIntSlot22() > 0)
                            {
                                int[] labelIdList = m.getIntArray("20");
                                for(int labelId : labelIdList)
                                {
                                    userViewData.addLabel(labelId);
                                }
                            }

                            userViewData.setNeedBGLogin(true);
                            refreshEnterpriseState();
                            break;
                        case 5:
                            // Sub-command 5 falls through to the refresh only when bool slot 17 is
                            // true; otherwise it returns without refreshing.
                            if(!m.isBoolSlot17())
                            {
                                return;
                            }
                        case 2:
                        case 3:
                            refreshEnterpriseState();
                            break;
                    }
                }
            }
        });
		
	}
	
	@Override
	public void onDestroyState()
	{

		super.onDestroyState();
	}
	
	
}
