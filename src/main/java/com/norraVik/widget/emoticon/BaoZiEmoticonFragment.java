/*
 * Fills the emoticon grid with the "png_face" asset file names. It turns a tapped face into a
 * rich-text span for the click listener, and shows a floating preview on long press. Each
 * thumbnail is loaded from BitmapCache using a URL built from the item name.
 */
package com.norraVik.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.norraVik.chatMsg.tag.SpannableTagCache;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.bar.EmoticonPreviewState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaoZiEmoticonFragment extends BaseEmoticonFragment<String> {


    @Override
    protected List<String> loadItems() {
        ArrayList<String> results;
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The asset listing is filtered and then sorted numerically, which sets the grid
                // order. With no activity, or if listing fails, the method falls through and
                // returns an empty list.
                results = EmojiUtil.filterAllowed(activity.getAssets().list("png_face"));
                EmojiUtil.sortByNumber(results);
                return results;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        results = new ArrayList<>();
        return results;
    }

    @Override
    protected void onItemClick(View view, int position, String item) {
        if (listener != null) {
            // Only the part after the last slash is kept. For example, "png_face/12.png" becomes
            // "12.png", and a name without a slash is left unchanged.
            int findIndex = item.lastIndexOf("/");
            if (findIndex != -1) {
                findIndex += 1;
                item = item.substring(findIndex);
            }
            if (EmojiUtil.isBqEmoji(item)) {
                item = "image-emotion-" + item;
            }
            // The name is first turned into a tag and then rendered by the shared rich-tag parser,
            // so the span matches how chat messages display the same tag.
            SpannableTagCache parser = MainApp.getInstance().getChatMsgMgr().getMessageParser().getRichTags();
            SpannableString spannableString = parser.toSpannable(parser.toTag(item));
            listener.onEmoticonClick(view, position, spannableString, item);
        }
    }

    @Override
    protected boolean onItemLongClick(EmoticonViewHolder viewHolder, String item) {
        FragmentActivity activity = getActivity();
        if (listener != null && activity != null) {
            EmoticonPreviewState.setShowing(true);
            int[] location = new int[2];
            viewHolder.itemView.getLocationInWindow(location);
            // The preview is placed three item heights above the cell and then lowered by 12dp.
            // For example, with a cell 100px tall at window y=800 and 12dp equal to 24px, y
            // becomes 800 - 300 + 24 = 524.
            int previewOffset = viewHolder.itemView.getHeight() * 3;
            location[1] = location[1] - previewOffset + ScreenInfo.dipToPx(12.0F, activity);
            listener.onEmoticonPreview(item, location[0], location[1], true);
            // Returning true consumes the long press, so the click for this touch does not fire.
            // The base class touch listener hides the preview on up or cancel.
            return true;
        }
        return false;
    }

    @Override
    protected void loadImage(String item, int position, ImageView face) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String url = ServerUrls.getPngFacePath(item);
            Bitmap faceBitmap = BitmapCache.getInstance().loadBitmap(activity, url);
            // When the cache returns null, the ImageView keeps whatever it showed before.
            if (faceBitmap != null) {
                face.setImageBitmap(faceBitmap);
            }
        }
    }
}
