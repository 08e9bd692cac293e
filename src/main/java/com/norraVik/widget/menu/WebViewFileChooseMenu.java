/*
 * Offers a popup for picking where a file comes from: a file picker, a photo picker or taking a
 * photo. showForType resets the choice, decides which buttons fit the accept type and sizes the
 * popup from the count of visible buttons. Each button records its index in chosenIndex and
 * dismisses the popup. The dismiss listener then reports chosenIndex to the FileChooseListener,
 * with -1 when no button was tapped.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;

public class WebViewFileChooseMenu extends BasePopupMenu {
	private int height = 0;

	private Button fileSelectButton = null;
	private Button photoSelectButton = null;
	private Button takePhotoButton = null;

	private PopupWindow.OnDismissListener dismissListener = null;

	private String acceptType = "";
	/**
	 * Stays -1 unless a button was tapped since the last showForType, so a dismissal without a
	 * choice reports -1.
	 */
	private int chosenIndex = -1;
	private FileChooseListener callback = null;

	public WebViewFileChooseMenu(BaseActivity activity, FileChooseListener cb){
		super(activity, R.layout.webview_file_choose_menu);

		this.callback = cb;

		this.fileSelectButton = (Button)this.contentView.findViewById(R.id.file_select);
		this.photoSelectButton = (Button)this.contentView.findViewById(R.id.photo_select);
		this.takePhotoButton = (Button)this.contentView.findViewById(R.id.take_photo);

		this.dismissListener = new PopupWindow.OnDismissListener(){
			public void onDismiss(){
				Logger2.info("WebViewFileChooseMenu, dismiss=" + chosenIndex);
				if(callback != null){
					callback.onItemChosen(chosenIndex);
				}
			}
		};

		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View button){
				if(button == fileSelectButton){
					chosenIndex = 0;
				}else if(button == photoSelectButton){
					chosenIndex = 1;
				}else if(button == takePhotoButton){
					chosenIndex = 2;
				}else{
					chosenIndex = -1;
				}
				dismiss();
			}
		};

		this.fileSelectButton.setOnClickListener(listener);
		this.photoSelectButton.setOnClickListener(listener);
		this.takePhotoButton.setOnClickListener(listener);
	}

	public void showForType(String acceptType){
		// Reset here so that a choice from an earlier showing is not reported again.
		this.chosenIndex = -1;
		this.applyMimeType(acceptType);
		this.showAtLocation(activity.getCurrentView().getView(), height, dismissListener);
	}

	public String getAcceptType(){
		return this.acceptType;
	}

	private void applyMimeType(String acceptType){
		if(acceptType == null || acceptType.length() == 0){
			acceptType = "*/*";
		}
		this.acceptType = acceptType;

		boolean fileSelectVisible = !acceptType.contains("image");
		this.fileSelectButton.setVisibility(fileSelectVisible ? View.VISIBLE : View.GONE);

		int height = 0;
		height = (fileSelectVisible ? height+1 : height);

		boolean photoSelectVisible = acceptType.contains("image");
		this.photoSelectButton.setVisibility(photoSelectVisible ? View.VISIBLE : View.GONE);
		height = (photoSelectVisible ? height+1 : height);

		boolean takePhotoVisible = acceptType.contains("image");
		this.takePhotoButton.setVisibility(takePhotoVisible ? View.VISIBLE : View.GONE);
		height = (takePhotoVisible ? height+1 : height);

		// itemHeight turns the visible button count into the popup height stored in the field; the
		// local height above shadows that field.
		this.height = itemHeight(height);
	}

	public interface FileChooseListener {
		void onItemChosen(int chosenIndex);
	}
}
