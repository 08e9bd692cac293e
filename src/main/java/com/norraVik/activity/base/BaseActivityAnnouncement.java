/*
 * Shows a one-time announcement dialog in the activities that extend this class. onCreate
 * registers a handler for message 48. While the activity is in the foreground, that handler
 * unpacks subcommand 1 into announcement data and passes it to showAnnouncement. The dialog and
 * its view live in two fields, which dismissAnnouncement clears both when the user closes the view
 * and from onDestroy.
 */
package com.norraVik.activity.base;

import android.os.Bundle;
import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.handler.MessageHandler;
import com.norraVik.data.UserSetting;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.AnnouncementPM;
import com.norraVik.view.AnnouncementOfNsView;
import com.norraVik.viewData.AnnouncementDataOfNs;
import com.norraVik.widget.newDialog.BaseDialog;

public abstract class BaseActivityAnnouncement extends BaseActivity
{
	private AnnouncementOfNsView announcementView;
	private BaseDialog dialog;

	@Override
	public void onCreate(Bundle p_savedInstanceState)
	{
		super.onCreate(p_savedInstanceState);
		registerAnnouncementHandler();
	}

	/**
	 * Skips null data, versions that UserSetting does not report as new, and any call made while a
	 * dialog is still showing, so a second announcement never stacks on the first.
	 */
	private void showAnnouncement(final AnnouncementDataOfNs data)
	{
		if (data == null)
		{
			Logger2.error("debugTest", "BaseActivityAnnouncement,showAnnouncement, data is null");
			return;
		}

		if (UserSetting.getInstance(getMainApp()).isNewAnnouncementVersion(data.getVersionCode()) == false)
		{
			Logger2.debug("debugTest", "BaseActivityAnnouncement,showAnnouncement, version is low");
			return;
		}

		if (dialog == null || dialog.isShowing() == false)
		{
			Logger2.debug("debugTest", "BaseActivityAnnouncement,showAnnouncement, " + getClass().getName() + " , " + data.getVersionCode());
			announcementView = AnnouncementOfNsView.create(this, data);

			dialog = new BaseDialog.Builder(this).setContentView(announcementView).setType(0).show();
			announcementView.setOnCloseListener(new AnnouncementOfNsView.OnCloseListener()
			{
				@Override
				public void onClose()
				{
					// Records the version through UserSetting before the dialog and view are torn
					// down.
					UserSetting.getInstance(getMainApp()).saveAnnouncementVersion(data.getVersionCode());
					dismissAnnouncement();
				}
			});
		}
	}

	private void dismissAnnouncement()
	{
		if (this.dialog != null)
		{
			// Any exception from dismiss is swallowed, so the field is still cleared and the view
			// still released.
			try
			{
				this.dialog.dismiss();
			}
			catch (Exception e)
			{
			}
			this.dialog = null;
		}

		if (this.announcementView != null)
		{
			this.announcementView.setOnCloseListener(null);
			this.announcementView.release();
			this.announcementView = null;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		dismissAnnouncement();
	}

	protected void registerAnnouncementHandler()
	{
		this.registerMessageHandler(48, new MessageHandler()
		{
			@Override
			public void handleMessage(Message p_msg)
			{
				if (isForeground())
				{
					AnnouncementPM pmBundle = AnnouncementPM.fromBundle(p_msg.getData());
					switch (pmBundle.getSubCMD())
					{
						case 1:
						{
							// The data travels in the bundle under the simple class name of
							// AnnouncementDataOfNs.
							AnnouncementDataOfNs data = (AnnouncementDataOfNs)pmBundle.getSerializable(AnnouncementDataOfNs.class.getSimpleName());
							showAnnouncement(data);
						}
						break;
					}
				}
			}
		});
	}
}
