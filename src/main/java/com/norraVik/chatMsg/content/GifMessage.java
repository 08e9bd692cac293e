/*
 * Message content of type 0 for a face image. setPath normalizes the name to png and derives both
 * the gif URL and the png URL. Only the path is serialized, and readFrom sends it back through
 * setPath so both URLs are rebuilt. createSpan shows either a static png bitmap or an animated
 * GifView, with a fail image when the gif cannot load.
 */
package com.norraVik.chatMsg.content;

import android.graphics.Bitmap;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.span.GifSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.widget.GifView;
import com.norraVik.widget.emoticon.BitmapCache;

public class GifMessage extends MessageContent {

    /** 属性 **/
    private String path = "";
    private String gifPath = "";
    /**
     * Not serialized, and fromBytes always builds with false, so a restored message is animated.
     */
    private boolean staticImage = false;
    private String pngPath = "";

    /** 构造方法 **/

    /**
     * 构造函数
     *
     * @param staticImage 是否不加载Gif图
     */
    public GifMessage(boolean staticImage) {
        super(0);
        this.staticImage = staticImage;
    }

    /** 读写接口 **/
    public void setPath(String path) {
        // Every "gif" becomes "png", so "bq_12.gif" is stored as "bq_12.png"; a null path throws
        // here.
        this.path = path.contains("gif") ? path.replace("gif", "png") : path;

        String temp = EmojiUtil.stripPrefix(this.path);
        // After stripPrefix, "bq_" turns into "#"; gifPath then swaps "png" back to "gif" on that
        // same name.
        temp = temp.replace("bq_", "#");

        gifPath = ServerUrls.getFaceDefaultPath(temp.replace("png", "gif"));
        pngPath = ServerUrls.getPngFacePath(temp);
    }

    public String getPath() {
        // Returns the path wrapped as a tag-1 message, not the bare path.
        return path == null ? "" : BasePacker.buildTaggedMsg(1, this.path);
    }

    /** 序列化接口实现 **/

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        buffer.writeString(path);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        setPath(buffer.readString());
    }

    /** Span接口实现 **/

    @Override
    protected Object createSpan(MainApp app) {

        DynamicDrawableSpan span;
        if (staticImage) {
            Bitmap bm = BitmapCache.getInstance().loadBitmap(app, pngPath);
            // The static branch returns null when the png is missing, while the animated branch
            // always returns a span.
            span = (bm == null) ? null : new ImageSpan(app, bm, ImageSpan.ALIGN_BOTTOM);
        } else {
            Bitmap bm;
            GifView gifView = app.getSessionObjectMgr().loadGif(gifPath, ScreenInfo.getPicScale());
            if (gifView == null) {
                int resID = R.drawable.image_white_default_load_fail;
                bm = BitmapUtils.decodeResource(app, resID);
                span = new ImageSpan(app, bm, ImageSpan.ALIGN_BOTTOM);
            } else {
                // The gif is drawn at 90% of the picture scale.
                gifView.setScale(ScreenInfo.getPicScale() * 0.9f);
                span = new GifSpan(gifView);
            }
        }
        return span;
    }
}
