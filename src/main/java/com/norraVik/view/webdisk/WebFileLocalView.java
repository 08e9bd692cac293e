/*
 * Shows one local file by path: name, type icon, size, a saved-forever state and an attachment bar
 * whose rows send, open or stub out the file. setFilePath stores the path and onShow draws it
 * through refreshFile, so a path set while the view is hidden appears at the next show. A missing
 * file or a directory blanks the fields instead.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.WebFileLocalActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.norraVik.view.BaseView;
import com.norraVik.widget.FileAttachmentBar;
import com.norraVik.widget.WebFileProgressView;

import java.io.File;

public class WebFileLocalView extends BaseView {

	private WebFileLocalActivity localActivity = null;
	/**
	 * Starts empty, which makes refreshFile return at once until setFilePath supplies a path.
	 */
	private String filePath = "";

	private FileAttachmentBar localInfoView = null;
	private WebFileProgressView stateView = null;

	private ImageView icon = null;
	private TextView nameText = null;
	private TextView sizeText = null;
	private TextView stateText = null;
	private ProgressBar loadingBar = null;

	public static WebFileLocalView newInstance(BaseActivity activity) {
		WebFileLocalView result = new WebFileLocalView();

		result.attachActivity(activity);

		return result;
	}

	public WebFileLocalView() {
		super();

		setLayoutResId(R.layout.file_view_page);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		this.localActivity = (WebFileLocalActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.progress_loading);
		this.localInfoView = new FileAttachmentBar(this.rootView, this.localActivity);
		this.stateView = new WebFileProgressView(this.rootView, this.localActivity);

		this.icon = (ImageView) this.rootView.findViewById(R.id.web_file_image);
		this.nameText = (TextView) this.rootView.findViewById(R.id.web_file_name);
		this.sizeText = (TextView) this.rootView.findViewById(R.id.web_file_size);
		this.stateText = (TextView) this.rootView.findViewById(R.id.web_file_state);

		this.bindListeners();

		return this.rootView;
	}

	private void bindListeners() {
		this.localInfoView.setRowClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				// Rows are told apart by Integer tags; views without an Integer tag are ignored.
				if (tag != null && tag instanceof Integer) {
					Integer i = (Integer) tag;
					Logger2.debug("webFileView, item Click = " + i.intValue());
					switch (i.intValue()) {
					case 13:

						// Sending to members needs enterprise data. Without it a toast is shown
						// and the selection screen is not opened.
						if (localActivity.getMainApp().getEnterpriseData() == null) {
							localActivity.showToast(localActivity.getStringRes(R.string.cannot_send_webfile));
							break;
						}

						String[] files = new String[] {
							filePath,
						};

						ActivitySwitcher.openSelectMember(localActivity, new TransponderLocalFileItem(files));
						break;

					// Opens the file with its path taken at click time, so a later setFilePath
					// takes effect without rebinding.
					case 14:
						WebFileListFG.openFile(localActivity, new File(filePath));
						break;

					case 15:
						localActivity.showToast(localActivity.getStringRes(R.string.undone_work));
						break;
					}
				}
			}
		});
	}

	public void setFilePath(String path) {
		this.filePath = path;

		// Does not refresh the views. The new path is shown at the next onShow.
		Logger2.trace("测试", "WebFileLocalView, setFilePath, " + filePath + ", " + new File(filePath).exists());
	}

	@Override
	public void onShow() {
		super.onShow();

		this.refreshFile(this.filePath);
	}

	private void refreshFile(String path) {
		// A null or empty path leaves every view untouched, including the loading bar.
		if (path == null || path.equals("")) {
			return ;
		}

		File file = new File(path);
		// A directory counts as missing, so both cases share the blank layout below.
		boolean showTip = !file.exists() || file.isDirectory();

		this.loadingBar.setVisibility(View.GONE);
		if (showTip) {
			this.nameText.setText("");
			this.icon.setImageResource(R.drawable.icon_small_unknow);
			this.sizeText.setText("");
			this.stateText.setText("");

			this.stateView.setProgressVisible(false);

			this.localInfoView.showFileNotice("");
			return ;
		}

		// 文件名
		this.nameText.setText(file.getName());

		// 文件图标
		this.icon.setImageResource(WebFileParser.getFileIcon(file.getName()));

		// 文件大小
		this.sizeText.setText(ByteSizeUtils.formatSize(file.length()));

		// 已保存
		this.stateText.setText(this.localActivity.getStringRes(R.string.web_file_save_forever));

		// 进度是否可见
		this.stateView.setProgressVisible(false);

		// The attachment bar notice gets the file name here and an empty string in the missing
		// case.
		this.localInfoView.showFileNotice(file.getName());
	}
}
