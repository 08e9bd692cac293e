/*
 * Shows one web attachment's details and turns the user's button taps into WebFileMessage objects
 * sent through the hosting WebAttachActivity. The caller stores an id and a data holder with
 * setFileData. onShow then sends a sub-command 5 request carrying them. The listener registered
 * for message 37 accepts only sub-command 5 replies whose id equals the stored fileID, keeps the
 * attachment they carry and redraws. Until such a reply arrives, the loading bar stays visible and
 * taps on the operation bar do nothing.
 */
package com.norraVik.view.webAttach;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webAttach.WebAttachActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.view.BaseView;
import com.norraVik.widget.FileAttachmentBar;
import com.norraVik.widget.WebFileProgressView;

import java.io.File;

public class WebAttachView extends BaseView
{

	// ==================member=================
	private WebAttachActivity attachView = null;
	/**
	 * Null until a matching reply arrives in the message listener; both the click handler and
	 * updateViews check it before doing anything.
	 */
	private WebAttachment attachment = null;
	/**
	 * Set by setFileData and compared with the id of each incoming reply, so replies for other ids
	 * are dropped.
	 */
	private String fileID = null;
	/**
	 * Attached to the request sent from onShow and used by the type-0 button to build its message.
	 */
	private WebDataHolder dataHolder = null;

	private FileAttachmentBar operationBar = null;
	private WebFileProgressView progressView = null;

	private ImageView fileIcon = null;
	private TextView fileNameView = null;
	private TextView fileSizeView = null;
	private TextView stateView = null;
	private ProgressBar loadingBar = null;

	// ==================constructor=================
	public WebAttachView()
	{
		setLayoutResId(R.layout.file_view_page);
	}

	public static WebAttachView newInstance(BaseActivity activity)
	{
		WebAttachView thisView = new WebAttachView();
		// attachActivity casts the activity, so anything other than a WebAttachActivity fails here
		// with a ClassCastException.
		thisView.attachActivity(activity);
		return thisView;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.attachView = (WebAttachActivity) activity;
	}

	// ========================methods========================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Every lookup goes through rootView, so these lines must follow super.onCreateView.
		this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.progress_loading);
		this.operationBar = new FileAttachmentBar(this.rootView, this.attachView);
		this.progressView = new WebFileProgressView(this.rootView, this.attachView);

		this.fileIcon = (ImageView) this.rootView.findViewById(R.id.web_file_image);
		this.fileNameView = (TextView) this.rootView.findViewById(R.id.web_file_name);
		this.fileSizeView = (TextView) this.rootView.findViewById(R.id.web_file_size);
		this.stateView = (TextView) this.rootView.findViewById(R.id.web_file_state);

		this.stateView.setVisibility(View.GONE);
		// The loading bar is shown from creation and is hidden only when a reply for this fileID
		// arrives.
		this.setLoading(true);
		this.bindClickListener();

		return this.rootView;
	}

	private void bindClickListener()
	{
		this.operationBar.setRowClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each operation-bar row carries an Integer tag naming its action; rows with
				// another tag, and taps made before the attachment is known, are ignored.
				Object tag = v.getTag();
				if (tag != null && tag instanceof Integer)
				{
					if (WebAttachView.this.attachment != null)
					{
						int type = (Integer) tag;
						Logger2.trace("测试", "WebAttachView, onClick, type=" + type);

						switch (type)
						{
							// Type 0 needs the data holder from setFileData; without one the tap
							// is silently dropped.
							case 0:
							{
								if (WebAttachView.this.dataHolder != null)
								{
									WebFileMessage pm = WebFileMessage.createWithWebData(dataHolder);
									WebAttachView.this.attachView.sendMessage(pm);
								}
							}
							break;

							case 2:
							{
								// Type 2 sends sub-command 3, addressed by the attachment's own
								// file id rather than the stored fileID.
								WebFileMessage pm = WebFileMessage.createWithSubCmd(3);
								pm.setId(WebAttachView.this.attachment.getFileID());
								WebAttachView.this.attachView.sendMessage(pm);
							}
							break;

							case 20:
							{
								String path = WebAttachView.this.attachment.getFilePath();
								// An empty path, or a file no longer on disk, shows a toast and
								// resends the same sub-command 5 request that onShow sends, keyed
								// by the attachment's file id; otherwise the local file is opened.
								if (TextUtils.isEmpty(path) || !new File(path).exists())
								{
									attachView.showToast(attachView.getStringRes(R.string.file_is_inexist));
									WebFileMessage pm = WebFileMessage.createWithSubCmd(5);
									pm.setId(WebAttachView.this.attachment.getFileID());
									WebAttachView.this.attachView.sendMessage(pm);
								}
								else
								{
									WebAttachView.this.attachView.openFile(path);
								}
							}
							break;
						}
					}
				}
			}
		});
	}

	public void setFileData(String fileID, WebDataHolder dataHolder)
	{
		this.fileID = fileID;
		this.dataHolder = dataHolder;
	}

	@Override
	public void onShow()
	{
		super.onShow();
		Logger2.debug("测试", "WebAttachView, onShow, fileID=" + fileID + ", " + dataHolder);
		// With no fileID nothing is requested, so the loading bar stays up and the page stays
		// empty.
		if (!TextUtils.isEmpty(this.fileID))
		{
			WebFileMessage pm = WebFileMessage.createWithSubCmd(5);
			pm.setId(this.fileID);
			pm.setWebData(this.dataHolder);
			this.attachView.sendMessage(pm);
		}
	}

	// ---------------------------- 更新 View---------------------------------

	private void updateViews()
	{
		if (this.attachment != null)
		{
			this.fileNameView.setText(this.attachment.getFileName());
			this.fileIcon.setImageResource(WebFileParser.getFileIcon(this.attachment.getFileName()));
			this.fileSizeView.setText(ByteSizeUtils.formatSize(this.attachment.getFileSize()));

			// 更新 进度View
			boolean showProgress = (this.attachment.getState() == 2
					|| this.attachment.getState() == 4 || this.attachment.getState() == 3);
			// Progress is shown for states 2, 3 and 4; states 2 and 3 show a percentage and state
			// 4 shows the download-failed look.
			this.progressView.setProgressVisible(showProgress);
			if (showProgress)
			{
				if (this.attachment.getState() == 2
						|| this.attachment.getState() == 3)
				{
					this.progressView.showDownloading();
					long fileSize = this.attachment.getFileSize();
					// The percentage is computed in long arithmetic so large sizes do not
					// overflow, and it is zero when the size is zero or negative: 512 of 2048
					// bytes gives 51200 / 2048 = 25.
					int progress = fileSize > 0 ? (int) (this.attachment.getDoneSize() * 100L / fileSize) : 0;
					this.progressView.setProgress(progress);
				}
				else if (this.attachment.getState() == 4)
				{
					this.progressView.showNetDownFailed();
				}
			}

			// 更新底部操作按钮
			this.operationBar.showWebAttachment(this.attachment);
		}
	}

	// --------------------------- 其 他 ---------------------------

	private void setLoading(boolean isLoading)
	{
		this.loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	// -------------------------- 监 听 -----------------------------

	@Override
	protected void registerMessageHandler()
	{
		// Replies arrive as message 37, with a bundle decoded into a WebFileMessage; only
		// sub-command 5 is handled, and other sub-commands are ignored.
		this.registerListener(37, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				WebFileMessage pm = WebFileMessage.fromBundle(bundle);
				switch (pm.getSubCMD())
				{
					case 5:
						Logger2.trace("测试", "WebAttachView, onBackGroundMsg, pmFileID=" + pm.getId() + ", " + WebAttachView.this.fileID);
						// A reply for another file id leaves the view untouched.
						if (pm.getId().equals(WebAttachView.this.fileID))
						{
							// The loading bar is hidden before the redraw, so the first matching
							// reply ends the loading state even if it carries a null attachment;
							// in that case updateViews draws nothing.
							setLoading(false);
							WebAttachView.this.attachment = pm.getAttachment();
							updateViews();
						}
						break;
				}
			}
		});
	}

}
