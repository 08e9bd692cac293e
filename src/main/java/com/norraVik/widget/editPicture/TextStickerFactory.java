/*
 * Builds editable text stickers for a PictureEditView. It places each one by an alignment mode
 * relative to the view's edges and loads the rotate and delete icons from resources. After release
 * drops the Activity, createTextSticker can no longer load the icons.
 */
package com.norraVik.widget.editPicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zallarix.iminc.R;

public class TextStickerFactory {

    private Activity activity;

    private int screenWidth;
    private int viewWidth;

    public TextStickerFactory(Activity activity) {
        this.activity = activity;
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            viewWidth = dm.widthPixels;
        }
    }

    /**
     * create text sticker
     * @param pastedText  text by user input 
     * @param view  view board
     * @param mode  align mode 
     */
    public TextSticker createTextSticker(String pastedText, PictureEditView view, int mode, int startX, int startY) {

        TextSticker sticker = null;
        // Null or empty text returns null, and no sticker is built.
        if (pastedText == null || TextUtils.isEmpty(pastedText)) {
        } else {
            float hStart = startX;
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // startX and startY are offsets from the edges the mode names: in a view 1080 wide,
            // mode 2 with startX 100 gives x 980. Mode 5 centers the sticker and ignores both
            // offsets, while mode 1 and any other value use them as given.
            switch (mode) {
            case 1:// left
                break;
            case 2:// right
                hStart = viewWidth - startX;
                break;
            case 3:// bottom
                startY = viewHeight - startY;
                break;
            case 4:// right bottom
                startY = viewHeight - startY;
                hStart = viewWidth - startX;
                break;
            case 5:// center
                hStart = viewWidth / 2;
                startY = viewHeight / 2;
                break;
            }
            Bitmap rotateIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_photo_text_rotate);
            Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_photo_text_delete);
            sticker = new TextSticker(activity, pastedText, (int) hStart, startY, rotateIcon, deleteIcon);
            // Once added to a PictureEditView, an editable sticker keeps its own scale and reports
            // double taps.
            sticker.setEditable(true);
        }
        return sticker;
    }
    
 

    public void release(){
        activity = null;
    }
}
