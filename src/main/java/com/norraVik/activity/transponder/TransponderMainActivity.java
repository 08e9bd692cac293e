/*
 * Hosts the TransponderMainView picker and copies the launching intent's extras into the app-wide
 * TransponderParams, which backAndRelease later reads to decide where the result goes. onCreate
 * and onNewIntent both run processIntent. onStop marks the tracked intent with "set_data_lock", so
 * an instance created again from it skips the copy and leaves the stored params untouched. On
 * back, the selection is finished and the activity type chooses between handing the result to a
 * platform package, reopening the main activity, reopening a chat, or a plain finish.
 */
package com.norraVik.activity.transponder;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.ShareInfo;
import com.norraVik.objmgr.foreground.data.TransponderParams;
import com.norraVik.view.transponder.TransponderMainView;
import com.norraVik.viewData.ReminderViewData;

import java.io.Serializable;

public class TransponderMainActivity extends BaseActivityWithToolBar {
	private TransponderMainView mainView = null;
	private String hashKey = null;
	private String fingerPrint = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TransponderMainActivity.class);
		super.onCreate(savedInstanceState);
		// Unlike the other picker activities, this one starts with release-on-switch-out off, and
		// backAndRelease turns it on just before leaving.
		setReleaseOnSwitchOut(false);
		setHideInputOnTouch(true);
		this.mainView = TransponderMainView.newInstance(this);
		this.mainView.setSelectMode(getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE));
		setContentBaseView(this.mainView);
		setTitle(R.string.select_transponder);
		processIntent();
	}

	@Override
	public boolean isMenuVisible() {
		return false;
	}

	@Override
	protected void onShowView() {
	}

	@Override
	protected void onInit() {
	}

	@Override
	public void backAndRelease() {
		setReleaseOnSwitchOut(true);

		// finishSelect runs before any branch, so type 6 reads getSelectedResult only after the
		// selection is finished.
		this.getMainApp().getTransponderParams().finishSelect();
		if (this.getMainApp().getTransponderParams().getActivityType() == 6) {
			this.getMainApp().getPlatformManager().returnToPlatform(this, "com.zallarix.yunsdk.contacts",
					2,
					this.getMainApp().getTransponderParams().getSelectedResult());

			finish();
		} else if(this.getMainApp().getTransponderParams().getActivityType() == 7)
		{
			ActivityNavigator.openMainActivity(this, 0, 2);
			this.moveTaskToBack(true);
			finish();
		} else {
			// For other types, if ChatActivity is on top of the tracker, the chat is reopened with
			// the hash key read in processIntent before going back.
			String topActivity = this.getMainApp().getActivityTracker().getTopName();
			if (topActivity != null && topActivity.equals(ChatActivity.class.getName())) {
				ActivityNavigator.openChatActivity(this, this.hashKey, "");
				this.onBackPressed();
			} else {
				finishWithAnimation(0);
			}
		}
	}

	@Override
	protected boolean handleBackKey() {
		this.backAndRelease();
		return true;
	}

	@Override
	public void initToolbarMenu() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onHideView() {
	}

	private void processIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				boolean dataLock = bundle.getBoolean("set_data_lock", false);
				if (dataLock) {
					// 已被保存的状态，再次创建实例后，不需要恢复
					Logger2.debug("WebBrowser", "processIntent, dataLock!!");
				} else {
					TransponderParams data = this.getMainApp().getTransponderParams();

					int stopIntentType = this.getIntent().getIntExtra("activityType", 0);
					this.hashKey = this.getIntent().getStringExtra("hashkey");
					this.fingerPrint = this.getIntent().getStringExtra("fingerPrint");
					boolean isTranspondOneImage = this.getIntent().getBooleanExtra("isTranspondOneImage", false);
					String imageFilePath = this.getIntent().getStringExtra("imageFilePath");
					String[] filePaths = this.getIntent().getStringArrayExtra("FilePaths");
					int maxSelectedCount = this.getIntent().getIntExtra("max_selected_count", Integer.MAX_VALUE);
					Serializable shareData = this.getIntent().getSerializableExtra("data_share");
					if (null != shareData) {
						ShareInfo shareDataTmp = (ShareInfo) shareData;
						shareDataTmp.registerBackgroundMsgHandler(this);

						// A share overrides the intent's limit: type 2 allows 1 selection and any
						// other type allows 9, so a share of type 5 with max_selected_count 3 ends
						// with 9.
						if (shareDataTmp.getType() == 2) {
							maxSelectedCount = 1;
						} else {
							maxSelectedCount = 9;
						}

						// This comparison runs before setShareInfo below replaces the stored
						// share, so it still sees the previous one.
						if (!shareDataTmp.equals(data.getShareInfo())) {
							//如果新旧数据不同，清空选择重新选择
							this.mainView.resetSelection();
						}
					}
					int reminderID = this.getIntent().getIntExtra("remind_id", -1);
					int webfileKeyID = this.getIntent().getIntExtra("webfile_keyid", -1);

					data.setActivityType(stopIntentType);
					data.setHashKey(this.hashKey);
					data.setFingerPrint(this.fingerPrint);
					data.setTranspondOneImage(isTranspondOneImage);
					data.setImageFilePath(imageFilePath);
					data.setFilePaths(filePaths);
					data.setReminderId(reminderID);
					data.setWebFileKeyId(webfileKeyID);
					// The selected count restarts at 0 on every unlocked run, even when an
					// unchanged share keeps the view's selection.
					data.setSelectedCount(0);
					data.setShareInfo((ShareInfo) shareData);
					data.setNetDiskIds(this.getIntent().getLongArrayExtra("netdisk_ids"));

					data.setMaxSelectedCount(maxSelectedCount);

					// Type 0 takes the transmit from the extra. Type 3 looks up the reminder by
					// remind_id (default -1) and leaves the stored transmit unchanged if none is
					// found. Other types do not touch it.
					if (stopIntentType == 0) {
						CCTransmit transmit = (CCTransmit) this.getIntent().getSerializableExtra("transmit");
						data.setTransmit(transmit);
					} else if (stopIntentType == 3) {
						ReminderViewData reminderData = this.getMainApp().getReminderManager().getReminder(reminderID);
						if (reminderData != null) {
							data.setTransmit(reminderData.getTransmit());
						}
					}
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This parses again through getIntent(), so it reads the intent the activity currently
		// holds, not the parameter.
		processIntent();
	}

	public void saveDataLock() {
		// Only the intent the tracker holds under this class name is marked, and if the tracker
		// has none, nothing is locked.
		Intent newIntent = this.getMainApp().getActivityTracker().getIntentByName(this.getActivityClassName());
		if (newIntent != null) {
			Bundle bundle = newIntent.getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
			Logger2.debug("WebBrowser", "setDataLock!!");
			bundle.putBoolean("set_data_lock", true);

			newIntent.putExtras(bundle);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.saveDataLock();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is torn down once and the field is cleared.
		if (this.mainView != null) {
			this.mainView.onDestroy();
		}
		this.mainView = null;
	}
}
