/*
 * Hosts the album view of the file-select flow, with the view type taken from the launch Intent's
 * "type" extra (default 1). Back navigation goes to the chat screen when the activity tracker's
 * second name is ChatActivity, and otherwise to the previous activity. A default list image is
 * decoded on create and exposed statically.
 */
package com.norraVik.activity.webdisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.PhotoAlbumActivity;
import com.norraVik.view.webdisk.FileSelectAlbumView;

public class FileSelectAlbumActivity extends BaseActivity {
	public static final String KEY_TYPE = "type";
	private FileSelectAlbumView m_albumView = null;
	private static Bitmap defaultBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stored in a static field so getDefaultBitmap can serve it without an instance. It is
		// null until the first onCreate and is decoded again on each create.
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_list_image);
		preCreate(PhotoAlbumActivity.class);
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		m_albumView = FileSelectAlbumView.newFileSelectAlbumView(this);

		m_albumView.setType(this.getIntent().getIntExtra(KEY_TYPE, 1));
		this.setContentView(m_albumView);
	}
	
	@Override
	protected boolean handleBackKey() {
		backAndRelease();
		return true;
	}

	@Override
	protected void initViews() {
		
	}
		
	@Override
	public void backAndRelease() {

		// Reopens chat with the hash key and name currently held by the chat message manager.
		String _lastClassName = this.getMainApp().getActivityTracker().getSecondName();

		if(_lastClassName!=null && _lastClassName.equals(ChatActivity.class.getName())){
			String _hashkey = this.getMainApp().getChatMsgMgrFG().getChatObjectHashKey();
			String _name = this.getMainApp().getChatMsgMgrFG().getChatObjectName();			
			ActivitySwitcher.switchToChat(this, _hashkey, _name);
		}else{
			this.switchToLastActivity(0);
		}
	}

	@Override
	protected void onBasePause() {}

	@Override
	protected void onBaseStop() {}

	@Override
	public void onStart() {
		// Takes the base class's onNoLoginStart path instead of super.onStart.
		super.onNoLoginStart();
	}


	public static Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}
}
