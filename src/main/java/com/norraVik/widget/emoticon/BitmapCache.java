/*
 * Keeps one shared cache of asset bitmaps keyed by asset path, created lazily through getInstance.
 * loadBitmap returns a cached bitmap when present; otherwise it decodes the asset, scales it,
 * stores the result and returns it. clear empties the cache.
 */
package com.norraVik.widget.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.ScreenInfo;

/**
 * 表情图片缓存
 */
public class BitmapCache {
    private LruCache<String,Bitmap> cache ;
    private static BitmapCache instance;

    private BitmapCache() {
        // sizeOf is not overridden, so LruCache counts each entry as 1 and keeps up to 100 bitmaps
        // whatever their byte size.
        cache = new LruCache<>(100);
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    private void put (String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap loadBitmap (Context context, String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeAsset(context, path);
            if (bitmap == null) {
                // A failed decode is returned as null and not cached, so the next call for the
                // same path tries the asset again.
                return null;
            }
            // Paths containing png_emoji are shrunk to 70%. If the screen pic scale is not 1, a
            // further factor of half that scale follows. For example, a pic scale of 2.0 gives 0.7
            // and then 1.0. The scaled bitmap is what gets cached.
            float emojiScale = 1.0f;
            if (path.contains("png_emoji")) {
                emojiScale = 0.7f;
            }
            bitmap = BitmapUtils.scaleBitmap(bitmap, emojiScale);
            float picScale = ScreenInfo.getPicScale();
            if (picScale != 1.0f) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, picScale * 0.5f);
            }
            put(path, bitmap);
        }
        return bitmap;
    }

    public void clear () {
        cache.evictAll();
    }
}
