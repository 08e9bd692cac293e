/*
 * Plays one short video full screen and lets the user forward or save it. initParams must run
 * after attachActivity and before onCreateView: it stores the local path, URL, key and start time,
 * asks for a download when the local file is missing or empty, and mutes playback when told to.
 * onCreateView hands these to PlayVideoView, wires the long-press menu and drag-to-close, and
 * requests video info for the key; the listener for message 45 then feeds download progress for
 * that key into the player. onDestroyState releases the player and undoes the mute.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.zallarix.videomodule.camera.CompletionListener;
import com.zallarix.videomodule.camera.VideoUtils;
import com.zallarix.videomodule.playViewGroup.PlayVideoView;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ShortVideoPlayActivity;
import com.norraVik.core.FileManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatMsgInfo;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.uk.co.senab.photoview.DragFrameLayout;

/**
 * 视频播放界面的数据处理类
 */
@SuppressLint("ValidFragment")
public class ShortVideoPlayView extends BaseView
{
	/**
	 * Typed host reference; initParams and every callback depend on it being attached first.
	 */
	private ShortVideoPlayActivity playActivity = null;

	private String videoPath;
	private String videoUrl;
	private PlayVideoView playView = null;
	private long startTime = 0;
	/**
	 * Video key in the app's video message manager; while it stays 0 the long-press menu never
	 * opens.
	 */
	private int keyId = 0;
	private DragFrameLayout dragLayout;

	/** 当前是否静音播放视频 */
	private boolean mutPlay = false;

	public ShortVideoPlayView()
	{
		super();
		setLayoutResId(R.layout.short_video);
	}

	public static ShortVideoPlayView create(BaseActivity _act)
	{
		ShortVideoPlayView view = new ShortVideoPlayView();
		view.attachActivity(_act);
		return view;
	}

	/**
	 * 创建布局层
	 */
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _state)
	{
		super.onCreateView(_inflater, _container, _state);
		playView = (PlayVideoView)rootView.findViewById(R.id.play_view);
		// Player parameters are set only when both path and URL are non-empty; startTime is
		// multiplied by 1000, so 5 becomes 5000.
		if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(videoUrl))
		{
			playView.setVideoParams(videoPath, videoUrl, startTime * 1000, new CompletionListener()
			{

				@Override
				public void onComplete()
				{
					// Reaching the end of the video closes the screen.
					playActivity.backAndRelease();
				}

			});
		}
		playView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// The menu appears only for a positive key the video manager still holds, and the
				// long press is consumed either way.
				if (playActivity != null && keyId > 0 && playActivity.getMainApp().getVideoMsgMgr().getItem(keyId) != null)
				{
					HashList<Integer, String> objects = new HashList<Integer, String>();
					objects.append(0, playActivity.getStringRes(R.string.transmit));
					// Saving is offered only when the local file exists, so a video that is not
					// yet downloaded can only be forwarded.
					if (FileManager.fileExists(videoPath))
					{
						objects.append(1, playActivity.getStringRes(R.string.save_to_phone));
					}
					new CommonDialog.CommonDialogBuilder(playActivity).setGravity(2).setItemLabels(objects).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener()
					{

						@Override
						public void onIndexChanged(int _index)
						{
							switch (_index)
							{
								case 0:
									ActivitySwitcher.openSelectMember(playActivity, TransponderMsgItem.getTransponderMsgItem(playActivity, TransponderMsgItem.getVideoTransmit(keyId)));
									break;
								case 1:
									// Saving asks for a media scan of the local path and then
									// reports success.
									FileUtil3.scanMediaFile(videoPath);
									playActivity.showToastRes(R.string.copy_success2);
								default:
									break;
							}
						}
					}).show();
				}

				return true;
			}
		});

		dragLayout = (DragFrameLayout)rootView.findViewById(R.id.drag);
		dragLayout.setDragScale(true);
		dragLayout.setListener(new DragFrameLayout.DragListener()
		{

			@Override
			public boolean canDrag(View target)
			{
				// Only a LinearLayout target can start a drag.
				return (target instanceof LinearLayout);
			}

			@Override
			public void onDragStart()
			{
				if (playView != null)
				{
					playView.pauseVideo();
				}
			}

			@Override
			public void onDragEnd()
			{
				// Finishing a drag always closes the screen, using the push animations.
				playActivity.backAndRelease();
				playActivity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);

			}
		});
		playActivity.getMainApp().getVideoMsgMgr().requestVideoInfo(playActivity, keyId);
		return rootView;
	}

	@Override
	public void onResume()
	{
		// playView is assigned in onCreateView, so resume and pause need the view to have been
		// created.
		playView.onResume();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		playView.onPause();
		super.onPause();
	}

	public void initParams(String videoPath, String videoUrl, int keyId, long startTime, boolean isMutPlay)
	{
		this.videoPath = videoPath;
		this.videoUrl = videoUrl;
		this.startTime = startTime;
		this.keyId = keyId;
		Logger2.wtf("shortVideo", "测试 ShortVideoPlayView(initParams) : isMutPlay=" + isMutPlay);
		this.mutPlay = isMutPlay;
		// When the local file is missing or empty a download is requested, and its progress
		// arrives through the message 45 listener.
		if (!FileManager.isFileNonEmpty(this.videoPath))
		{
			Logger2.debug("shortVideo", "ShortVideoPlayView(initParams) : mKeyId=" + this.keyId);
			this.playActivity.getMainApp().getVideoMsgMgr().requestStartDownload(playActivity, this.keyId);
		}
		if (isMutPlay)
		{
			VideoUtils.setMuted(playActivity, true);
		}
	}

	/** Whether the video is playing now (not paused, not showing the cover). */
	public boolean isPlaying()
	{
		// Returns false before onCreateView because playView is still null.
		return playView != null && playView.isPlaying();
	}

	/** 应该静音播放 */
	public boolean isMutPlay()
	{
		return mutPlay;
	}

	@Override
	public void attachActivity(BaseActivity _act)
	{
		if (playActivity != _act)
		{
			super.attachActivity(_act);
			this.playActivity = (ShortVideoPlayActivity)_act;
		}
	}

	@Override
	protected void registerMessageHandler()
	{
		this.registerListener(45, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatMsgInfo msgInfo = ChatMsgInfo.fromBundle(msg.getData());

				switch (msgInfo.getSubCMD())
				{
					case 0:
						// Messages for other keys are ignored; flag 2 passes the level on as
						// progress, flag 1 restarts the video, and other flags do nothing.
						if (msgInfo.getChatId() == keyId)
						{
							int process = msgInfo.getLevel();// 下载的进度
							int state = msgInfo.getFlag();// 下载的状态
							Logger2.debug("shortVideo", "ShortVideoPlayView(onBackGroundMsg) : state=" + state + ",process=" + process);
							boolean isDownLoad = (state == 2);

							if (isDownLoad)
							{
								playView.setProcess(process);
							}
							else if (state == 1)
							{
								playView.restartVideo();
							}
						}
						break;

					default:
						break;
				}
			}
		});
	}
	

	@Override
	public void onDestroyState()
	{
		if (playView != null)
		{
			playView.release();
		}
		// Unmutes only if initParams muted, then clears the flag so a repeated call does not
		// unmute again.
		if (this.mutPlay)
		{
			VideoUtils.setMuted(playActivity, false);
		}
		this.mutPlay = false;
		super.onDestroyState();
	}

}
