/*
 * Runs a one-photo editor with three modes, brush (0), crop (1) and text (2), which pass the
 * edited image to each other through currentBitmap. The photo at filePath is loaded once when the
 * view is created. switchEditMode captures the output of the mode being left into currentBitmap
 * before the mode being entered reads it, so each mode starts from the previous mode's result.
 * Crop mode keeps a mutable copy in originalBitmap and a stack of CropRect entries so crops can be
 * undone. Send saves the active mode's output to a new file and posts it as a message, then waits
 * for a reply message before opening the chat; transmit saves the same way and opens member
 * selection instead.
 */
package com.norraVik.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.EditPhotoActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.TextFilters;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.TintImageView;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.edmodo.cropper.CropImageView;
import com.norraVik.widget.edmodo.cropper.cropwindow.CropOverlayView;
import com.norraVik.widget.editPicture.PaintingPictureView;
import com.norraVik.widget.editPicture.PictureEditView;
import com.norraVik.widget.editPicture.TextSticker;
import com.norraVik.widget.editPicture.TextStickerFactory;
import com.norraVik.widget.modifyselfhead.clipwindow.ScreenUtil;
import com.norraVik.widget.newDialog.CommonDialog;

import java.util.LinkedList;

/**
 * Implements SurfaceHolder.Callback only to size the painting surface and hand it the scaled photo
 * in surfaceChanged.
 */
public class EditPhotoView extends BaseView implements SurfaceHolder.Callback   {
	private EditPhotoActivity editPhotoActivity = null;
	private ImageSelectManager objectManager = null;

	private PaintingPictureView paintingView = null;
	private CropImageView cropView = null;
	private RelativeLayout cropMarginLayout = null;
	private PictureEditView textEditView = null;
	private TextStickerFactory textStickerFactory = null;

	private HorizontalScrollView brushScrollView = null;
	private RadioGroup brushRadioGroup = null;
	private RelativeLayout brushFootLayout = null;
	private TintImageView brushIcon = null;
	private TintImageView brushRevokeIcon = null;
	private LinearLayout cropLayout = null;
	private RelativeLayout cropFootLayout = null;
	private TintImageView cropIcon = null;
	private TintImageView cropRevokeIcon = null;
	private ImageView rotateLeftIcon = null;
	private ImageView rotateRightIcon = null;
	private RelativeLayout textRootLayout =  null;
	private RadioGroup textRadioGroup = null;
	private LinearLayout textLayout = null;
	private RelativeLayout textFootLayout = null;
	private TintImageView textIcon = null;
	private Button cropButton = null;
	private Button sendButton = null;
	private Button addTextButton = null;
	private Button transmitButton = null;
	private LinearLayout cropPhotoRootLayout = null;
	private RelativeLayout editPhotoRootLayout = null;
	
	/**
	 * Newest entry first: pushes use addFirst, undo reads getFirst and then removeFirst. An empty
	 * stack means there is nothing to undo. It is cleared when crop mode is left and when transmit
	 * runs in crop mode.
	 */
	private LinkedList<CropRect> operationStack = null;
    /**
     * The working image as of the last mode change or crop. It is replaced rather than drawn on,
     * and it is recycled in onDestroy.
     */
    private Bitmap currentBitmap = null;
    /**
     * Mutable ARGB_8888 copy made each time crop mode is entered, and the only source for crop
     * undo. It is recycled and set to null when crop mode is left.
     */
    private Bitmap originalBitmap = null;
    private WaitDialog uploadDialog = null;

	private String filePath = null;
	private int mode = 0;             //0 显示发送按钮, 1 显示转发按钮
	/**
	 * Uses the same 0/1/2 mode numbers as switchEditMode, and starts in brush mode (0).
	 */
	private int currentMode = 0;      //当前的显示属性
	/**
	 * These three flags latch to true once their mode is left with changes. Only onExit reads
	 * them, so the exit warning survives the mode's own state being reset.
	 */
	private boolean brushEdited = false;
	private boolean cropEdited = false;
	private boolean textEdited = false;
	
	/**
	 * Applies only to stickers created after a colour is picked; initViewData sets it to brush red
	 * by default.
	 */
	private int textColor;


	/**
	 * Holds one crop-window rectangle as reported by cropView's getCur* getters. Undo later cuts
	 * it out of originalBitmap with Bitmap.createBitmap.
	 */
	class CropRect {
		private int x = 0;
		private int y = 0;
		private int width = 0;
		private int height = 0;

		CropRect(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		int getX() {
			return x;
		}
		int getY(){
			return y;
		}
		int getWidth(){
			return width;
		}
		int getHeight(){
			return height;
		}
	}

	public EditPhotoView() {
		setLayoutResId(R.layout.edit_photo_view);
	}

	/**
	 * filePath and mode must be set before the fragment creates its view, because onCreateView
	 * loads the file and picks the buttons from them.
	 */
	public static EditPhotoView newInstance(EditPhotoActivity activity, String fullPath, int mode) {
		EditPhotoView hd = new EditPhotoView();
		hd.filePath = fullPath;
		hd.attachActivity(activity);
		hd.mode = mode;
		return hd;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Re-attaching the same activity is skipped. A new activity also refreshes the cached
		// ImageSelectManager from its main app.
		if (this.editPhotoActivity != activity) {
			super.attachActivity(activity);
			this.editPhotoActivity = (EditPhotoActivity) activity;
			this.objectManager = this.editPhotoActivity.getMainApp().getImageSelectManager();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the lookups below, all of which read this.rootView.
		super.onCreateView(inflater, container, savedInstanceState);

		this.cropMarginLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_cropview_margin);
		this.cropView = (CropImageView) this.rootView.findViewById(R.id.CropImageView);
		this.paintingView = (PaintingPictureView) this.rootView.findViewById(R.id.surfaceview);
		// Registers for surface callbacks so that surfaceChanged can size the painting view once
		// its surface exists.
		this.paintingView.getHolder().addCallback(this);

		this.brushFootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_brush_in_foot);
		this.brushIcon = (TintImageView) this.rootView.findViewById(R.id.iv_brush);
		this.brushScrollView = (HorizontalScrollView) this.rootView.findViewById(R.id.sl_brush_root);
		this.brushRadioGroup = (RadioGroup) this.rootView.findViewById(R.id.rg_brush_board);
		this.brushRevokeIcon = (TintImageView) this.rootView.findViewById(R.id.iv_brush_revoke);
		this.cropFootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_crop_in_foot);

		this.cropIcon = (TintImageView) this.rootView.findViewById(R.id.iv_crop);
		this.cropLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_crop);
		this.cropRevokeIcon = (TintImageView) this.rootView.findViewById(R.id.iv_crop_revoke);
		this.rotateLeftIcon = (ImageView) this.rootView.findViewById(R.id.iv_rotate_left);
		this.rotateRightIcon = (ImageView) this.rootView.findViewById(R.id.iv_rotate_right);
		this.cropButton = (Button) this.rootView.findViewById(R.id.btn_crop);

		this.textFootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_text_in_foot);
		this.textRootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_add_text_root);
		this.textRadioGroup = (RadioGroup) this.rootView.findViewById(R.id.rg_text_board);
		this.textLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_add_text);
		this.textIcon = (TintImageView) this.rootView.findViewById(R.id.iv_text);
		this.addTextButton = (Button) this.rootView.findViewById(R.id.btn_add_text);

		this.sendButton = (Button) this.rootView.findViewById(R.id.btn_send);
		this.transmitButton = (Button)this.rootView.findViewById(R.id.btn_transmit);

		this.cropPhotoRootLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_crop_photo_root);
		this.editPhotoRootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_editphoto_root);

		this.rootView.findViewById(R.id.rb_mosaic).setVisibility(View.VISIBLE);

		// initListeners needs every widget found above. initViewData may call backAndRelease when
		// the photo cannot be loaded, after the listeners are already in place.
		updateButtonVisibility();
		initListeners();
		initViewData();
		return this.rootView;
	}

	/**
	 * Mode 0 shows only send and mode 1 shows only transmit. Any other value leaves both buttons
	 * as the layout defines them.
	 */
	private void updateButtonVisibility() {
		if(this.mode == 0) {
			this.sendButton.setVisibility(View.VISIBLE);
			this.transmitButton.setVisibility(View.GONE);
		}else if (this.mode == 1) {
			this.sendButton.setVisibility(View.GONE);
			this.transmitButton.setVisibility(View.VISIBLE);
		}

	}

	private void initViewData() {
		this.textStickerFactory = new TextStickerFactory(this.editPhotoActivity);
		this.operationStack = new LinkedList<>();
		textColor = this.editPhotoActivity.getColorRes(R.color.brush_red);
		// surfaceChanged and every mode switch start from this bitmap. A null here aborts the
		// editor with a toast.
		this.currentBitmap = FileUtil3.loadCompressedBitmap(this.filePath);
		if (this.currentBitmap == null) {
			Logger2.error("debugTest", "EditPhotoView,initViewData, bitmap is null");
			this.editPhotoActivity.showToastRes(R.string.this_image_can_not_edit);
			this.editPhotoActivity.backAndRelease();
			return;
		}
	}

	private void initListeners() {
		// Maps the three footer tabs to modes 0, 1 and 2. switchEditMode ignores a tap on the tab
		// that is already active.
		View.OnClickListener footClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == EditPhotoView.this.brushFootLayout) {
					EditPhotoView.this.switchEditMode(0);
				} else if (v == EditPhotoView.this.cropFootLayout) {
					EditPhotoView.this.switchEditMode(1);
				} else if (v == EditPhotoView.this.textFootLayout) {
					EditPhotoView.this.switchEditMode(2);
				}
			}
		};
		this.brushFootLayout.setOnClickListener(footClickListener);
		this.cropFootLayout.setOnClickListener(footClickListener);
		this.textFootLayout.setOnClickListener(footClickListener);

		// One listener serves both colour groups and routes by which group fired.
		RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.equals(EditPhotoView.this.textRadioGroup)) {
					EditPhotoView.this.onTextColorChecked(checkedId);
				} else if (group.equals(EditPhotoView.this.brushRadioGroup)) {
					EditPhotoView.this.onBrushColorChecked(checkedId);
				}
			}
		};
		this.textRadioGroup.setOnCheckedChangeListener(radioCheckListener);
		this.brushRadioGroup.setOnCheckedChangeListener(radioCheckListener);

		// Any stroke lights up the brush undo icon.
		this.paintingView.setEditViewChangedListener(new PaintingPictureView.EditViewChangedListener() {
            public void onChanged() {
                EditPhotoView.this.brushRevokeIcon.setImageColors(R.color.white, R.color.blue_btn_selected);
            }
        });
		this.brushRevokeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// When undo reports false, the icon is greyed back to the hint colour.
				if (!EditPhotoView.this.paintingView.undo())
					EditPhotoView.this.brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
			}
		});
		View.OnClickListener toolClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == EditPhotoView.this.rotateLeftIcon) {
					// Left rotation is expressed as 270 degrees clockwise.
					EditPhotoView.this.cropView.rotateImage(270);
				} else if (v == EditPhotoView.this.rotateRightIcon) {
					EditPhotoView.this.cropView.rotateImage(90);
				} else if (v == EditPhotoView.this.cropButton) {
					// The button stays disabled until cropView's onViewChanged fires for a new
					// crop window.
					EditPhotoView.this.cropButton.setEnabled(false);
					// The first crop pushes an all-zero rect, which is never cut from because undo
					// at size 1 restores the whole original. Later crops push cropView's window as
					// it stands before this crop.
					if (EditPhotoView.this.operationStack.size() == 0) {
						EditPhotoView.this.operationStack.addFirst(new CropRect(0, 0, 0, 0));
					} else {
						EditPhotoView.this.operationStack.addFirst(new CropRect(EditPhotoView.this.cropView.getCurX(), EditPhotoView.this.cropView.getCurY(), EditPhotoView.this.cropView.getCurWidth(), EditPhotoView.this.cropView.getCurHeight()));
					}
					// The cropped image becomes both the working image and the crop view's new
					// content, and the crop window is reset to fit it.
					EditPhotoView.this.currentBitmap = EditPhotoView.this.cropView.getCroppedImage();
					EditPhotoView.this.cropView.resetCropWindow();
					EditPhotoView.this.cropView.setImageBitmap(EditPhotoView.this.currentBitmap);
					EditPhotoView.this.updateCropEnabled(EditPhotoView.this.currentBitmap);
					EditPhotoView.this.cropRevokeIcon.setImageColors(R.color.white, R.color.blue_btn_selected);
				} else if (v == EditPhotoView.this.cropRevokeIcon) {
					// Example after two crops: the stack holds [second push, zero rect]. The first
					// undo sees size 2, shows originalBitmap cut by the second push's rect, and
					// pops it. The next undo sees size 1, shows the whole original, pops, and
					// greys the controls.
					if ((EditPhotoView.this.operationStack != null) && (EditPhotoView.this.operationStack.size() > 0)) {
						Bitmap cb = null;
						if(EditPhotoView.this.operationStack.size() == 1){
							cb = Bitmap.createBitmap(EditPhotoView.this.originalBitmap);
						}else{
							CropRect cFirst = EditPhotoView.this.operationStack.getFirst();
							cb = Bitmap.createBitmap(EditPhotoView.this.originalBitmap, cFirst.getX(), cFirst.getY(), cFirst.getWidth(), cFirst.getHeight());
						}
						EditPhotoView.this.cropView.setImageBitmap(cb);
						EditPhotoView.this.updateCropEnabled(cb);
						// The pop happens after the image is built, because the size-1 branch and
						// getFirst both depend on the entry being undone.
						EditPhotoView.this.operationStack.removeFirst();
						if (EditPhotoView.this.operationStack.size() == 0) {
							EditPhotoView.this.cropButton.setEnabled(false);
							EditPhotoView.this.cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
						}
					}
				}
			}
		};
		this.rotateLeftIcon.setOnClickListener(toolClickListener);
		this.rotateRightIcon.setOnClickListener(toolClickListener);
		this.cropButton.setOnClickListener(toolClickListener);
		this.cropRevokeIcon.setOnClickListener(toolClickListener);
		// A moved or resized crop window re-enables cropping; updateCropEnabled may disable it
		// again for small images.
		this.cropView.setOnViewChangedListener(new CropOverlayView.CropViewListener() {
			@Override
			public void onViewChanged() {
				EditPhotoView.this.cropButton.setEnabled(true);
			}
		});
		this.addTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditPhotoView.this.showAddTextDialog();
			}
		});
		// The button is disabled first so repeated taps cannot save and send twice. A successful
		// save waits behind the upload dialog until registerMessageHandler sees the reply; a
		// failed save goes straight to the chat.
		this.sendButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
            	arg0.setEnabled(false);
            	if (EditPhotoView.this.saveAndProcess()) {
                    EditPhotoView.this.showUploadDialog(true);
                } else {
                    EditPhotoView.this.openShareDialog();
                }
            }
        });
		this.transmitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
               Bitmap outPut = null;
				// Picks the image from the active mode the same way saveAndProcess does, but also
				// resets that mode's undo state before saving.
				int mode = EditPhotoView.this.currentMode;
				switch (mode){
					case 0:
						EditPhotoView.this.brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
						if(paintingView!=null)
						outPut = paintingView.getBitmap();

						break;
					case 1:
						EditPhotoView.this.cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
						EditPhotoView.this.operationStack.clear();
						if(cropView!=null)
						outPut = cropView.getmBitmap();
						break;
					case 2:
						if(textEditView!=null){
							textEditView.clearSelection();
							outPut = EditPhotoView.this.captureView(textEditView);
						}
						break;
				}
				currentBitmap = outPut;
				// Each call builds a new save path, so nothing is written to the source file at
				// filePath.
				String filePath = EditPhotoView.this.getSavePath();

				boolean result = BitmapSaver.saveBitmap(outPut,filePath);

				if(result){
					ImageItem image = new ImageItem();
					image.setImagePath(filePath);
					image.setSelected(true);
					ImageSelectManager manager = EditPhotoView.this.editPhotoActivity.getMainApp().getImageSelectManager();
					// The saved file becomes the only selected image before member selection
					// opens.
					manager.clearSelection();
					manager.select(image);
					TransponderLocalImageItem item = new TransponderLocalImageItem();
					ActivitySwitcher.openSelectMember(EditPhotoView.this.editPhotoActivity,item);
				} else {
					EditPhotoView.this.editPhotoActivity.showToast(EditPhotoView.this.editPhotoActivity.getStringRes(R.string.save_photo_fail));
				}
			}
		});
	}
	/**
	 * Both sides must be at least 40 pixels. For example, a 30×100 bitmap turns off both the crop
	 * button and cropView's cropping, while 40×40 is allowed.
	 */
	private void updateCropEnabled(Bitmap bitmap) {
		boolean mIsEnabledCrop = (bitmap.getWidth() >= 40) && (bitmap.getHeight() >= 40);
		if (!mIsEnabledCrop) {
			this.cropButton.setEnabled(false);
		}
		this.cropView.setIsEnabledCrop(mIsEnabledCrop);
	}

	/**
	 * Saves the active mode's output to a new path. On success it sends an image packet through
	 * the activity and returns true, which makes send show the upload dialog; on failure it shows
	 * a toast.
	 */
	private boolean saveAndProcess() {
		Bitmap outPut = null;
		int mode = this.currentMode;
		switch (mode){
			case 0:
				if(paintingView!=null)
				outPut = paintingView.getBitmap();

				break;
			case 1:
				if(cropView!=null)
				outPut = cropView.getmBitmap();
				break;
			case 2:
				if(textEditView!=null){
					textEditView.clearSelection();
					outPut = captureView(textEditView);
				}
				break;
		}

		String cropedFilePath = getSavePath();


		boolean result = BitmapSaver.saveBitmap(outPut,cropedFilePath);

        Logger2.debug("EditPhotoView, process, filepath=" + this.filePath + " cropedPath=" + cropedFilePath + " result=" + result);
        if (result){
            // The same saved path is passed as both arguments to createImageSendPacket.
            ProcessMsgPacket packet = this.objectManager.createImageSendPacket(cropedFilePath, cropedFilePath);
            this.editPhotoActivity.sendMessage(packet);
        } else {
            this.editPhotoActivity.showToast(this.editPhotoActivity.getStringRes(R.string.save_photo_fail));
        }
		return result;
    }

    /**
     * Clears the selection and switches to the chat given by entries 0 and 1 of getChatInfo.
     */
    private void openShareDialog() {
        this.objectManager.clearSelection();

        String[] tempArray = this.editPhotoActivity.getMainApp().getImageSelectManager().getChatInfo();
        ActivitySwitcher.switchToChat(this.editPhotoActivity, tempArray[0], tempArray[1]);
    }

    /**
     * Joins the "U_IMG" directory from the path manager with a name built by getCropedFileName
     * from the elapsed-seconds value followed by the source file name.
     */
    private String getSavePath() {
        return this.editPhotoActivity.getMainApp().getPathManager().getPath("U_IMG") +  DownloadThumImageTask.getCropedFileName(TimeUtil.getElapsedSeconds() + FileUtils.getFileName(this.filePath));
    }

    /**
     * Passing true shows the dialog, creating it on first use, unless it is already showing.
     * Passing false dismisses it only if it exists and is showing.
     */
    private void showUploadDialog(boolean isShow) {
        if (isShow) {
            if (this.uploadDialog == null) {
                this.uploadDialog = new WaitDialog(this.editPhotoActivity);
            }
            if (!this.uploadDialog.isShowing()) {
                // If the wait lasts 15000 ms, the check shows an error toast and returns true so
                // the dialog dismisses itself.
                this.uploadDialog.showTiming(this.editPhotoActivity.getStringRes(R.string.image_is_uploading_please_wait), 15000, new WaitDialog.TimeoutCheck() {
                    public boolean shouldDismiss() {
                        EditPhotoView.this.editPhotoActivity.showToast(EditPhotoView.this.editPhotoActivity.getStringRes(R.string.something_error_during_image_send));
                        return true;
                    }
                });
            }
        } else if ((this.uploadDialog != null) && (this.uploadDialog.isShowing())) {
            this.uploadDialog.dismiss();
        }
    }

    /**
     * Runs in two steps: leave the current mode, then enter the new one. The leave step must come
     * first because it writes currentBitmap, which the enter step reads. Selecting the mode that
     * is already active does nothing.
     */
    private void switchEditMode(int mode) {
    	Logger2.info("debugTest", "EditPhotoView,resetEditView, " + mode + " , " + this.currentMode);
        if (this.currentMode != mode) {
            switch (this.currentMode) {
                case 0:
                	this.brushEdited = this.brushEdited || this.paintingView.haveChanged();
                    // Folding strokes into currentBitmap here is what carries brush edits into the
                    // crop and text modes.
                    this.currentBitmap = this.paintingView.getBitmap();
                    this.brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                    this.brushIcon.setImageColor(R.color.white);
                    this.brushScrollView.setVisibility(View.GONE);
                    this.paintingView.setVisibility(View.GONE);
                    break;
                case 1:
                   this.cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
                    if ((this.operationStack != null) && (this.operationStack.size() > 0)) {
                        this.cropEdited = true;
                    }
                    // Takes the crop view's image rather than currentBitmap, so the result
                    // reflects crop undos done after the last crop.
                    this.currentBitmap = this.cropView.getmBitmap();
                    this.operationStack.clear();
                    // The copy is needed only while in crop mode; entering crop mode again makes a
                    // fresh one from the current image.
                    if ((this.originalBitmap != null) && (!this.originalBitmap.isRecycled())) {
                        this.originalBitmap.recycle();
                        this.originalBitmap = null;
                    }
                    this.cropIcon.setImageColor(R.color.white);
                    this.cropLayout.setVisibility(View.GONE);
                    this.cropMarginLayout.setVisibility(View.GONE);
                    break;
                case 2:
                	// Kept so onExit still warns about stickers after a later visit to text mode
                	// has built a new, empty text view.
                	this.textEdited = this.textEdited || this.textEditView.hasStickers();
                	this.textEditView.clearSelection();
                    this.currentBitmap = captureView(this.textEditView);
                    this.textIcon.setImageColor(R.color.white);
                    this.textRootLayout.setVisibility(View.GONE);
                    this.textLayout.setVisibility(View.GONE);
                    break;
            }
            switch (mode) {
                case 0:
                    this.brushIcon.setImageColor(R.color.blue_btn_selected);
                    this.brushScrollView.setVisibility(View.VISIBLE);
                    this.paintingView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                	// The crop view gets the carried-over image, and its mutable copy becomes the
                	// undo baseline for this crop session.
                	this.cropView.setImageBitmap(this.currentBitmap);
                	this.updateCropEnabled(this.currentBitmap);
                    this.originalBitmap = this.currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    this.cropIcon.setImageColor(R.color.blue_btn_selected);
                    this.cropLayout.setVisibility(View.VISIBLE);
                    this.cropMarginLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                	this.textIcon.setImageColor(R.color.blue_btn_selected);
                    this.textRootLayout.setVisibility(View.VISIBLE);
                    this.textLayout.setVisibility(View.VISIBLE);
                    this.initTextEditView();
                    break;
            }
            // Updated only after both switches, so the leave step above always sees the old mode.
            this.currentMode = mode;
        }
    }

    /**
     * Builds a new PictureEditView on every entry into text mode, sized to the bitmap's pixel
     * dimensions. It replaces the previous one in textLayout, so earlier stickers survive only
     * inside currentBitmap.
     */
    private void initTextEditView() {
        this.textEditView = new PictureEditView(this.editPhotoActivity, this.currentBitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.currentBitmap.getWidth(), this.currentBitmap.getHeight());
        this.textEditView.setLayoutParams(params);
        this.textLayout.removeAllViews();
        this.textLayout.addView(this.textEditView);
        this.textEditView.setMultiAdd(true);
    }

    /**
     * Colour buttons set a paint colour; eraser and mosaic switch the painting view's drawing mode
     * instead.
     */
    private void onBrushColorChecked(int checkedId) {
        switch (checkedId) {
            case R.id.rb_red://R.color.brush_red
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_red));
                break;
            case R.id.rb_orange:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_orange));
                break;
            case R.id.rb_yellow:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_yellow));
                break;
            case R.id.rb_green:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_green));
                break;
            case R.id.rb_blue:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_blue));
                break;
            case R.id.rb_purple:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.brush_purple));
                break;
            case R.id.rb_black:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.black));
                break;
            case R.id.rb_white:
            	paintingView.setColor(this.editPhotoActivity.getColorRes(R.color.white));
                break;
            case R.id.rb_eraser:
            	paintingView.setEraser();
                break;
            case R.id.rb_mosaic:
            	paintingView.setMosaic();
                break;
            default:
        }
    }

    /**
     * Stores the colour only; stickers already placed keep the colour they were created with.
     */
    private void onTextColorChecked(int checkedId) {
        switch (checkedId) {
            case R.id.rb_text_red://R.color.brush_red
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_red);
                break;
            case R.id.rb_text_orange:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_orange);
                break;
            case R.id.rb_text_yellow:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_yellow);
                break;
            case R.id.rb_text_green:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_green);
                break;
            case R.id.rb_text_blue:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_blue);
                break;
            case R.id.rb_text_purple:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.brush_purple);
                break;
            case R.id.rb_text_black:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.black);
                break;
            case R.id.rb_text_white:
            	this.textColor = this.editPhotoActivity.getColorRes(R.color.white);
                break;
            default:
        }
    }

    private void showAddTextDialog() {
        // Input is limited to 20 characters by the filter.
        new CommonDialog.CommonDialogBuilder(this.editPhotoActivity).setGravity(2).setInput(R.string.please_input, TextFilters.maxLengthFilter(20), null).setConfirmButton(new CommonDialog.OnButtonClickListener() {
            public boolean onButtonClick(CommonDialog commomDialog) {
                String text = commomDialog.getInputText();
                if (text != null) {
                    text = text.trim();
                }
                // Text that is null, empty or only whitespace shows the prompt as a toast and
                // returns false, and no sticker is added.
                if ((text == null) || (text.length() == 0)) {
                    EditPhotoView.this.editPhotoActivity.showToast(EditPhotoView.this.editPhotoActivity.getStringRes(R.string.please_input));
                    return false;
                }
                // Stickers are added to the current textEditView, which text mode creates on
                // entry. If the factory returns null, nothing is added but the dialog still
                // confirms.
                TextSticker sticker = EditPhotoView.this.textStickerFactory.createTextSticker(text, EditPhotoView.this.textEditView, 5, 150, 100);
                if (sticker != null) {
                    sticker.setTextColor(EditPhotoView.this.textColor);
                    sticker.refresh();
                    EditPhotoView.this.textEditView.addSticker(sticker);
                }
                return true;
            }
        }).setCancelButton(new CommonDialog.OnButtonClickListener() {
            public boolean onButtonClick(CommonDialog commonDialog) {
                return true;
            }
        }).show();
    }

    public void onExit() {
        // Asks before leaving if anything was edited: pending strokes, brush edits kept from
        // earlier modes, crops in this or an earlier crop session, or stickers in this or an
        // earlier text view.
        if (((this.paintingView != null) && (this.paintingView.haveChanged())) || (this.brushEdited) || ((this.operationStack != null) && (this.operationStack.size() > 0)) || (this.cropEdited) || ((this.textEditView != null) && (this.textEditView.hasStickers())) || (this.textEdited)) {
            // Confirming leaves without saving; cancelling keeps the editor open.
            new CommonDialog.CommonDialogBuilder(this.editPhotoActivity).setGravity(2).setTitleRes(R.string.sure_to_exit_without_save).setConfirmButton(new CommonDialog.OnButtonClickListener() {
                public boolean onButtonClick(CommonDialog commomDialog) {
                	EditPhotoView.this.editPhotoActivity.backAndRelease();
                	return true;
                }
            }).setCancelButton(new CommonDialog.OnButtonClickListener() {
                public boolean onButtonClick(CommonDialog commonDialog) {
                    return true;
                }
            }).show();
        } else {
            this.editPhotoActivity.backAndRelease();
        }
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The view must have
     * a non-zero width and height, or Bitmap.createBitmap throws.
     */
    private Bitmap captureView(View rootView) {
        Bitmap returnedBitmap = Bitmap.createBitmap( rootView.getWidth(), rootView.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        rootView.draw(canvas);
        return returnedBitmap;
    }

	/**
	 * Listens on channel 7, subcommand 35. Only a zero chat signal that arrives while the upload
	 * dialog is showing closes the dialog and moves on to the chat, so a reply with no pending
	 * send does nothing.
	 */
	@Override
	protected void registerMessageHandler() {
		registerListener(7, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message msg) {
				ProcessMsgPacket packet = ProcessMsgPacket.fromBundle(msg.getData());
				switch (packet.getSubCMD()) {
					case 35:
						if ((packet.getChatSignal() == 0) && (EditPhotoView.this.uploadDialog != null) && (EditPhotoView.this.uploadDialog.isShowing())) {
							EditPhotoView.this.showUploadDialog(false);
							EditPhotoView.this.objectManager.clearSelection();
							EditPhotoView.this.openShareDialog();
						}
						break;
				}
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Scales the working photo to fit the free screen area and resizes the painting view to
	 * exactly the scaled bitmap, so strokes line up with image pixels.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        ViewGroup.LayoutParams layoutParams = this.paintingView.getLayoutParams();
		Bitmap bitmap = scaleBitmapForScreen(this.currentBitmap);
		
		// When no photo was loaded, the painting view is left unsized and without a bitmap.
		if (bitmap != null) {
			
			layoutParams.height = bitmap.getHeight();
			layoutParams.width = bitmap.getWidth();
			this.paintingView.setLayoutParams(layoutParams);
			this.paintingView.setBitmap(bitmap);
		}
	}

	/**
	 * The free height is the screen height minus the toolbar, the two editor bars and the status
	 * bar. The smaller of the two axis scales is used so the whole image fits.
	 */
	private Bitmap scaleBitmapForScreen(Bitmap srcBitmap)
	{
		Bitmap dstBitmap = null;
		if (srcBitmap != null)
		{
			int screenW = ScreenInfo.getScreenWidth();
			int screenH = ScreenInfo.getScreenHeight();
			//算出可显示的区域
			int heightNotUsed = this.editPhotoActivity.getToolbar().getHeight()
							  + this.cropPhotoRootLayout.getHeight()
							  + this.editPhotoRootLayout.getHeight()
							  + ScreenUtil.getStatusBarHeight(this.editPhotoActivity);
			// Example: a 1080×1920 screen with 600 px used and a 2000×1500 photo gives scaleX 0.54
			// and scaleY 1320/1500 = 0.88. The minimum, 0.54, yields 1080×810.
			float scaleX = (float)screenW / (float)srcBitmap.getWidth();
			float scaleY = (float)(screenH - heightNotUsed) / (float)srcBitmap.getHeight();
			dstBitmap = BitmapUtils.scaleBitmapSafe(srcBitmap, Math.min(scaleX, scaleY));
			
		}
		else
		{
			Logger2.info("EditPhotoView scaleBitmapForScreen m_fileFullPath = " + this.filePath);
		}
		return dstBitmap;
	}

	
	/**
	 * Releases the custom views and the sticker factory, dismisses the upload dialog and recycles
	 * both bitmaps, then drops every reference so the fragment holds nothing afterwards.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.editPhotoActivity = null;
        this.objectManager = null;
		if (this.textStickerFactory != null) {
			this.textStickerFactory.release();
		}
		this.textStickerFactory = null;
		if (this.paintingView!=null) {
			this.paintingView.destroyDrawingCache();
			this.paintingView.release();
		}
		this.paintingView = null;
		if (this.cropView!=null) {
			this.cropView.release();
		}
		this.cropView = null;
		
		if (this.textEditView!=null) {
			this.textEditView.release();
		}
		this.textEditView = null;
		this.cropMarginLayout = null;
        this.brushScrollView = null;
        this.brushRadioGroup = null;
        this.brushFootLayout = null;
        this.brushIcon = null;
        this.brushRevokeIcon = null;
        this.cropLayout = null;
        this.cropFootLayout = null;
        this.cropIcon = null;
        this.cropRevokeIcon = null;
        this.rotateLeftIcon = null;
        this.rotateRightIcon = null;
        this.textRootLayout = null;
        this.textRadioGroup = null;
        this.textLayout = null;
        this.textFootLayout = null;
        this.textIcon = null;
        this.cropButton = null;
        this.sendButton = null;
        this.addTextButton = null;
		this.transmitButton = null;
        this.cropPhotoRootLayout = null;
        this.editPhotoRootLayout = null;
        this.operationStack = null;
        // The recycled checks let this run safely even though leaving crop mode may already have
        // recycled originalBitmap.
        if ((this.currentBitmap != null) && (!this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        this.currentBitmap = null;
        if ((this.originalBitmap != null) && (!this.originalBitmap.isRecycled())) {
            this.originalBitmap.recycle();
        }
        this.originalBitmap = null;
        if (this.uploadDialog != null) {
            this.uploadDialog.dismiss();
        }
        this.uploadDialog = null;
		this.filePath = null;
	}
}
