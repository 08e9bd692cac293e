/*
 * Fills a file detail page from a web attachment manager and picks one of two binding paths by the
 * file type taken from the manager's mode. Type 1 binds a WebFileListFG item, with save-duration,
 * transfer-state, preview and progress views. Type 2 binds a WebAttachment and shows only name,
 * size, preview and progress. refresh does nothing until onCreateView has found the views, and
 * does nothing again after onDestroyState clears them. An inline link in the preview text opens
 * the parent FileView's preview when the network state is 3; in any other state it shows a network
 * error toast.
 */
package com.norraVik.view.webdisk;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileActivity;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.chatMsg.span.OnSpanClickListener;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objmgr.list.WebAttachManager;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.widget.WebFileProgressView;

public class FileDefaultView extends FileViewBase
{
	/**
	 * isPreviewable compares these with the end of the lower-cased file name, and any single match
	 * makes the file previewable.
	 */
	private static final String[] previewSuffixes = { ".gif", ".png", ".jpg", ".jpeg", ".bmp", ".h", ".c", ".sql",
			".java", ".py", "txt", ".html", ".htm", ".js", ".css", ".cs", ".cpp", ".xml", ".ini", ".wps", ".dps", ".et",
			".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx" };

	private FileActivity activity;
	/**
	 * Set through setFileView and cleared by onDestroyState; the preview link calls into it, so it
	 * must be set before the link is tapped.
	 */
	private FileView fileView;
	private WebFileProgressView progressView = null;
	private ImageView fileIcon = null;
	private TextView fileNameView = null;
	private TextView fileSizeView = null;
	private TextView stateView = null;
	private TextView downloadStateView = null;
	private TextView previewView = null;

	public FileDefaultView()
	{
		setLayoutResId(R.layout.webfile_default_view);
	}

	public static FileDefaultView newInstance(BaseActivity activity, WebAttachManager attachMgr)
	{
		FileDefaultView thisView = new FileDefaultView();
		// The manager goes to setState and its mode goes to setFileType; refresh later reads both
		// through the inherited state and fileType fields.
		thisView.setState(attachMgr);
		thisView.setFileType(attachMgr.getMode());
		thisView.attachActivity(activity);
		return thisView;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = (FileActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.progressView = new WebFileProgressView(this.rootView, this.activity);
		this.fileIcon = (ImageView) this.rootView.findViewById(R.id.web_file_image);
		this.fileNameView = (TextView) this.rootView.findViewById(R.id.web_file_name);
		this.fileSizeView = (TextView) this.rootView.findViewById(R.id.web_file_size);
		this.stateView = (TextView) this.rootView.findViewById(R.id.web_file_state);
		this.downloadStateView = (TextView) this.rootView.findViewById(R.id.tv_webfile_state);
		this.previewView = (TextView) this.rootView.findViewById(R.id.tv_preview);
		// LinkMovementMethod passes touches on to the clickable span, and the transparent
		// highlight keeps the tapped span from being tinted.
		this.previewView.setMovementMethod(LinkMovementMethod.getInstance());
		this.previewView.setHighlightColor(Color.TRANSPARENT);

		this.setupPreviewLink();

		return this.rootView;
	}

	public void setFileView(FileView parent)
	{
		this.fileView = parent;
	}

	private void setupPreviewLink()
	{
		// The span covers the first occurrence of the preview_online string in the text the layout
		// gives the preview view, so that text must contain it.
		String text = this.previewView.getText().toString();
		String pattern = activity.getStringRes(R.string.preview_online);
		int startIndex = text.indexOf(pattern);
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new PreviewLinkSpan(this.activity.getMainApp()), startIndex,
				startIndex + pattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.previewView.setText(spannableString);
	}

	@Override
	protected void refresh()
	{
		// Before onCreateView there is nothing to bind.
		if (this.fileNameView == null || this.activity == null)
		{
			return;
		}

		// Any fileType other than 1 or 2 leaves the views as they are.
		switch (this.fileType)
		{
			case 1:
				bindDownloadInfo();
				break;

			case 2:
				bindWebAttachment();
				break;
		}
	}

	private void bindDownloadInfo()
	{
		// Without an item nothing is rebound, and the earlier values stay on screen.
		WebFileListFG.WebFileItem item = state.getFileItem();
		if (item == null)
		{
			return;
		}
		String path = item.getDirPath();
		String dirPath = item.getDirPathTrimmed();
		// getShareDays drives the save-duration label and getCount drives the transfer state.
		int saveLevel = item.getShareDays();
		int fState = item.getCount();
		this.fileNameView.setText(dirPath);
		this.fileIcon.setImageResource(WebFileParser.getFileIcon(path));
		this.fileSizeView.setText(item.getFileName());

		// Save level 1 reads forever. Levels 0 and 5 build a remaining-days text from
		// getShareLevel, passed through ChatMessageBase.toDayIndex and placed between two string
		// resources. Level 3 reads drawback, and anything else reads invalid.
		switch (saveLevel)
		{
			case 1:
				this.stateView.setText(activity.getStringRes(R.string.web_file_save_forever));
				break;
			case 0:
			case 5:
				this.stateView.setText(activity.getString(R.string.web_file_save_remain)
						+ ChatMessageBase.toDayIndex(item.getShareLevel())
						+ activity.getString(R.string.web_file_save_remain_postfix));
				break;
			case 3:
				this.stateView.setText(activity.getStringRes(R.string.web_file_save_drawback));
				break;
			default:
				this.stateView.setText(activity.getStringRes(R.string.web_file_save_invalid));
				break;
		}

		// Only states 1, 2, 4, 6 and 7 set a label, and these are exactly the states that can make
		// the label visible below, so a stale label is never shown.
		switch (fState)
		{
			case 1:
			{
				this.downloadStateView.setText(activity.getStringRes(R.string.downloaded_state));
				break;
			}
			case 2:
			{
				this.downloadStateView.setText(activity.getStringRes(R.string.downloading_state));
				break;
			}
			case 4:
			{
				this.downloadStateView.setText(activity.getStringRes(R.string.stop_download_state));
				break;
			}
			case 6:
			{
				this.downloadStateView.setText(activity.getStringRes(R.string.sending_state));
				break;
			}
			case 7:
			{
				this.downloadStateView.setText(activity.getStringRes(R.string.stop_send_state));
				break;
			}
		}

		boolean isDownloadStateVisible = ((fState == 2
				|| fState == 4 || fState == 6
				|| fState == 7 || fState == 1) && item
				.getShareDays() != 3);
		this.downloadStateView.setVisibility(isDownloadStateVisible ? View.VISIBLE : View.GONE);

		// Preview needs state 0, 1, 3 or 8, a save level other than 3, a non-zero getFlagOValue
		// and a listed suffix on the path; for example, state 1, level 1, flag 1 and the path
		// a.pdf stays hidden because .pdf is not listed.
		boolean showPreview = ((fState == 1
				|| fState == 3 || fState == 0 || fState == 8) && !(item
				.getShareDays() == 3 || item.getFlagOValue() == 0));
		this.previewView.setVisibility(showPreview && isPreviewable(path) ? View.VISIBLE : View.GONE);

		// States 2, 4, 6 and 7 show progress with getNetResult as the percentage, state 3 shows a
		// download failure and state 9 shows a send failure.
		boolean showProgress = (fState == 4
				|| fState == 2 || fState == 3
				|| fState == 6 || fState == 7 || fState == 9);

		this.progressView.setProgressGone(showProgress);
		if (showProgress)
		{
			if ((fState == 2 || fState == 4
					|| fState == 6 || fState == 7))
			{
				this.progressView.showDownloading();
				this.progressView.setProgress(item.getNetResult());
			}
			else if (fState == 3)
			{
				this.progressView.showNetDownFailed();
			}
			else
			{
				this.progressView.showSendFailed();
			}
		}
	}

	private void bindWebAttachment()
	{
		WebAttachment attachment = state.getAttachment();
		if (attachment != null)
		{
			this.fileNameView.setText(attachment.getFileName());
			this.fileIcon.setImageResource(WebFileParser.getFileIcon(attachment.getFileName()));
			this.fileSizeView.setText(ByteSizeUtils.formatSize(attachment.getFileSize()));
			this.stateView.setVisibility(View.GONE);
			this.downloadStateView.setVisibility(View.GONE);
			// In this path the save and transfer labels are always hidden, and whether the preview
			// shows depends only on the file name.
			boolean show_preview = isPreviewable(attachment.getFileName());
			this.previewView.setVisibility(show_preview ? View.VISIBLE : View.GONE);

			// 更新 进度View
			int state = attachment.getState();
			boolean showProgress = (state == 2
					|| state == 4 || state == 3);
			// Only states 2, 3 and 4 reach the progress view; states 2 and 3 show a percentage and
			// state 4 shows a download failure.
			this.progressView.setProgressGone(showProgress);
			if (showProgress)
			{
				if (state == 2 || state == 3)
				{
					this.progressView.showDownloading();
					long fileSize = attachment.getFileSize();
					// Uses the same long-arithmetic percentage: 1500 of 3000 bytes gives 150000 /
					// 3000 = 50, and a size of zero gives 0.
					int progress = fileSize > 0 ? (int) (attachment.getDoneSize() * 100L / fileSize) : 0;
					this.progressView.setProgress(progress);

				}
				else if (state == 4)
				{
					this.progressView.showNetDownFailed();
				}
			}
		}

	}

	private boolean isPreviewable(String fileName)
	{
		boolean result = false;
		for (String suffix : previewSuffixes)
		{
			// fileName must not be null, and it is lower-cased again for each suffix tried.
			if (fileName.toLowerCase().endsWith(suffix))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void onDestroyState()
	{
		super.onDestroyState();
		// With the activity and the views dropped, later refresh calls return early at their null
		// check.
		this.activity = null;
		this.fileView = null;
		this.progressView = null;
		this.fileIcon = null;
		this.fileNameView = null;
		this.fileSizeView = null;
		this.stateView = null;
		this.downloadStateView = null;
		this.previewView = null;
	}

	class PreviewLinkSpan extends BaseClickSpan
	{
		PreviewLinkSpan(final MainApp app)
		{
			super(app);
			this.setListener(new OnSpanClickListener()
			{
				@Override
				public void onSpanClick(View host)
				{
					// 如果当前没有网络
					if (app.getNetworkState().getState() != 3) {
						BaseActivity activity = app.getActivityTracker().getTopActivity();
						if (activity != null) {
							activity.showToast(activity.getStringRes(R.string.net_error_please_check));
						}
					} else {
						// Depends on setFileView having been called before the tap.
						FileDefaultView.this.fileView.showPreviewView();
					}
				}
			});

		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Paints the link text in a fixed colour and does not call the superclass.
			ds.setColor(0xFF0078FF);
		}
	}
}
