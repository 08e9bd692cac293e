/*
 * Fills the emoticon grid with the emoji file names from EmojiUtil and loads each image from a URL
 * built from its name. A tap turns the file name back into emoji text and a matching span, and
 * passes both to the listener. Long press is declined, so this page shows no preview.
 */
package com.norraVik.widget.emoticon;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.EmojiUtil;

import java.util.List;

public class EmojiEmoticonFragment extends BaseEmoticonFragment<String> {


    @Override
    protected List<String> loadItems() {
        return EmojiUtil.getEmojiFileNames();
    }

    @Override
    protected void onItemClick(View view, int position, String item) {
        if (listener != null) {
            EmoticonMessage parser = new EmoticonMessage();
            // The message keeps both the file path and the decoded text, and toSpannable then
            // renders that text as a span.
            parser.setPath(item);
            String emojiText = toEmoji(item);
            parser.setCode(emojiText);
            SpannableString spannableString = parser.toSpannable(emojiText);
            listener.onEmoticonClick(view, position, spannableString, item);
        }
    }

    private String toEmoji(String item) {
        // The name must end in a four-character suffix and hold hyphen-separated hexadecimal code
        // points. For example, "1f600.png" gives the single code point 0x1F600, which becomes two
        // UTF-16 chars. A part that is not hexadecimal makes Integer.valueOf throw
        // NumberFormatException.
        int point = item.length() - ".png".length();
        String emoji = item.substring(0, point);
        String[] codes = emoji.split("-");
        StringBuilder unicodeString = new StringBuilder();
        for (String code : codes) {
            unicodeString.append(new String(Character.toChars(Integer.valueOf(code, 16))));
        }
        return unicodeString.toString();
    }

    @Override
    protected boolean onItemLongClick(EmoticonViewHolder viewHolder, String item) {
        return false;
    }

    @Override
    protected void loadImage(String item, int position, ImageView face) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String url = ServerUrls.getPngEmojiPath(item);
            Bitmap faceBitmap = BitmapCache.getInstance().loadBitmap(activity, url);
            // When the cache returns null, the ImageView is left as it was.
            if (faceBitmap != null) {
                face.setImageBitmap(faceBitmap);
            }
        }
    }
}
