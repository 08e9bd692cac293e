/*
 * Previews the avatar the app has set for preview. The user's own avatar gets a more-menu; anyone
 * else's is shown on a black screen with the toolbar hidden. canFinishCreate sets isSelfHead, and
 * setupHeadMenuButtons then reads it to choose the header.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.PhotoPreviewViewForHead;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;

public class HeadPhotoPreviewActivity extends BaseActivityWithToolBar {
	private PhotoPreviewViewForHead photoView = null;
	private boolean isSelfHead = false;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		boolean canCreate = false;
		this.setReleaseOnSwitchOut(false);
		AvatarViewData avatar = this.getMainApp().getPreviewAvatar();
		// With no preview avatar, creation returns false and nothing is shown.
		if (avatar != null) {
			UserViewData enterprise = this.getMainApp().getEnterpriseData();
			// The avatar is the user's own when the enterprise index equals the avatar index. For
			// example, both being 42 gives true, and missing enterprise data gives false.
			isSelfHead = (enterprise != null && enterprise.getIndex() == avatar.getIndex());

			this.photoView = PhotoPreviewViewForHead.newInstance(this);
			this.photoView.setPhotoData(avatar);
			this.showContentView(this.photoView);
			this.setTitle(R.string.head_icon);
			if (!isSelfHead) {
				// Only other people's avatars get a black status bar.
				this.setStatusBarColor(R.color.black);
			}
			canCreate = true;
		}
		return canCreate;
	}

	@Override
	protected boolean hasHeadMenu() {
		return true;
	}

	@Override
	protected void setupHeadMenuButtons() {
		if (isSelfHead) {
			this.headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);
		} else {
			this.setToolbarVisible(false);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.photoView = null;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
