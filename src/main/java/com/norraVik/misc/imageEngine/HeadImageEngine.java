/*
 * Resolves avatar images for ImageViews and turns them into square, rounded RoundedBitmapDrawable
 * objects. A local image is picked by string key: keys in resIdMap load bundled drawable
 * resources, and any other key is opened as an asset under "Head/userHead/". Subclasses do the
 * URI, remote and disk-cache loading through the abstract methods. showUserHead, loadUserHead,
 * loadUserHeadAsync and showWebAppHead call those methods, with the local images as placeholders
 * or fallbacks. The context, the key map and a cache of generated letter avatars are shared across
 * calls, and static helpers crop, convert and blur bitmaps.
 */
package com.norraVik.misc.imageEngine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.PictureViewData;
import com.norraVik.widget.RoundTextDrawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public abstract class HeadImageEngine
{
    /**
     * Letter avatars keyed by the text they show. In the shown code, only createTextAvatar reads
     * or fills this cache and clearCache empties it.
     */
    protected HashList<String,Drawable> drawableCache = null;

    /**
     * Six entries chosen by getPaletteColor through a modulo, so any index lands in range.
     */
    private static final int[] PALETTE = {-14638081, -32180, -15149914, -36481, -23775, -4886295};

    /**
     * Maps a string key to a drawable resource id. A key found here loads as a resource; any other
     * key is treated as an asset file name under "Head/userHead/".
     */
    protected HashList<String, Integer> resIdMap;
    protected Context context = null;

    /**
     * Stores the context and creates the letter-avatar cache, then registers the built-in keys.
     * The keys used by the other methods ("default", the three group keys, "head_webapp_default")
     * have to stay registered here, or their lookups fall through to the asset folder.
     */
    public HeadImageEngine(Context context)
    {
        init(context);
        this.resIdMap = new HashList();

        this.resIdMap.append("default", Integer.valueOf(R.drawable.head_default));
        this.resIdMap.append("head_cogroup", Integer.valueOf(R.drawable.head_cogroup));
        this.resIdMap.append("head_norgroup", Integer.valueOf(R.drawable.head_norgroup));
        this.resIdMap.append("head_disgroup", Integer.valueOf(R.drawable.head_disgroup));
        this.resIdMap.append("VERIFY_STAFF", Integer.valueOf(R.drawable.staff_verify));
        this.resIdMap.append("VERIFY_NORGROUP", Integer.valueOf(R.drawable.norgroup_verify));
        this.resIdMap.append("VERIFY_FRIEND", Integer.valueOf(R.drawable.friend_verify));
        this.resIdMap.append("CONF_CALL", Integer.valueOf(R.drawable.head_conf_call));
        this.resIdMap.append("head_phone", Integer.valueOf(R.drawable.head_phone));
        this.resIdMap.append("service_account", Integer.valueOf(R.drawable.zhlly));
        this.resIdMap.append("speaker", Integer.valueOf(R.drawable.speaker));
        this.resIdMap.append("office_assistant", Integer.valueOf(R.drawable.office_assistant));
        this.resIdMap.append("myComputer", Integer.valueOf(R.drawable.protal));
        this.resIdMap.append("head_webapp_default", Integer.valueOf(R.drawable.head_webapp_default));
    }

    /**
     * loadUserHead passes a null callback here, so implementations have to accept null.
     */
    public abstract void loadHeadAsync(BaseActivity activity, String headPath, Callback2<Drawable> callback);

    /**
     * A null return means nothing is cached for the name. loadUserHead then starts loadHeadAsync
     * and builds a local head instead.
     */
    protected abstract File getCacheFile(String dataModel);

    public abstract void loadHeadFromUri(BaseActivity activity,@NonNull ImageView imgView, Uri headUri, Drawable placeholder, int radiusDP);

    public abstract void showHeadByType(BaseActivity activity,@NonNull ImageView imageView, int resourceId);

    public abstract void showHeadFromUri(BaseActivity activity, @NonNull ImageView imgView, Uri headUri, int defaultHead);

    private void init(Context context)
    {
        this.context = context;

        this.drawableCache = new HashList();
    }

    private void setRoundedImage(BaseActivity activity,@NonNull ImageView imageView, Uri uri, Drawable drawable)
    {
        loadHeadFromUri(activity, imageView, uri, drawable, 5);
    }

    /**
     * Shows a local rounded head at once. When both the thumb path and the file name are set, it
     * instead hands the file name to loadHeadFromUri with that head as the placeholder.
     */
    public void showUserHead(BaseActivity activity,@NonNull ImageView imageView,@NonNull ImageViewData data)
    {
        String user_type = data.getThumbPath();
        String type = data.getFilePath();
        String fileName = data.getFileName();

        // A non-empty thumb path or a null file path selects "default"; otherwise the file path is
        // the key. For example, thumb "" with file path "head_phone" gives the head_phone
        // resource.
        if ((!TextUtils.isEmpty(user_type)) || (type == null)) {
            type = "default";
        }
        RoundedBitmapDrawable drawable = toRoundedDrawable(activity, getHeadDrawable(type));
        // An empty file name or an empty thumb path means there is nothing to load by URI. A null
        // local head leaves the view unchanged.
        if((TextUtils.isEmpty(fileName)) || (TextUtils.isEmpty(user_type))){
            if (drawable != null)
            {
                setHeadDrawable(imageView, ImageView.ScaleType.FIT_CENTER, toRoundedDrawable(activity, drawable));
            }
        }else {
            setRoundedImage(activity, imageView, Uri.parse(fileName), drawable);
        }
    }

    /**
     * A non-empty path is loaded by URI with the web-app default as fallback. Without a path, the
     * default is shown only when the holder has no icon of its own.
     */
    public void showWebAppHead(PictureViewData dataHolder, BaseActivity activity, @NonNull ImageView imageView){
        String webAppUrl = dataHolder.getPath();
        if(!TextUtils.isEmpty(webAppUrl)){
            showHeadFromUri(activity, imageView, Uri.parse(webAppUrl), R.drawable.head_webapp_default);
        }else{
            Drawable iconDrawable = dataHolder.getIconDrawable(activity);
            if(iconDrawable == null){
                showHeadByType(activity, imageView, R.drawable.head_webapp_default);
            }
        }
    }

    /**
     * Synchronous lookup that returns the cached file as a rounded drawable when getCacheFile
     * finds one. Otherwise it starts a background load and returns the local head, using the same
     * key rule as showUserHead. It returns null when decoding or reading the asset fails.
     */
    public RoundedBitmapDrawable loadUserHead(BaseActivity activity,@NonNull ImageViewData imageViewData)
    {
        RoundedBitmapDrawable drawable = null;

        String fileUrl = imageViewData.getThumbPath();
        String defaultHeadPath = imageViewData.getFilePath();
        String fileName = imageViewData.getFileName();

        File file = getCacheFile(fileName);

        if (file == null)
        {
            if (!TextUtils.isEmpty(fileName)) {
                // The callback is null, so nothing comes back to this caller from this load; the
                // caller gets the local head built below.
                loadHeadAsync(activity, fileName, null);
            }

            String type;
            if ((!TextUtils.isEmpty(fileUrl)) || (defaultHeadPath == null)) {
                type = "default";
            } else {
               type = defaultHeadPath;
            }

            // Registered keys come from resources. Anything else is read as an asset stream, and
            // any exception, including a missing asset, leaves drawable null.
            if (this.resIdMap.containsKey(type))
            {

                Integer resId = this.resIdMap.get(type);
                drawable = toRoundedDrawable(activity, ContextCompat.getDrawable(activity, resId.intValue()));
            }
            else
            {
                InputStream is = null;
                try
                {
                    AssetManager assetManager = activity.getAssets();
                    is = assetManager.open("Head/userHead/" + type);
                    drawable = bitmapToRoundedDrawable(activity, BitmapFactory.decodeStream(is));
                } catch (Exception e) {
                    e.printStackTrace();

                }
                finally {
                    if(is !=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        else
        {
            drawable = bitmapToRoundedDrawable(activity,BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
        return drawable;
    }

    /**
     * groupType 1, 2 and 3 select the norgroup, disgroup and cogroup keys. Any other value leaves
     * a key that resIdMap does not hold, so getHeadDrawable tries the asset folder, and
     * setHeadDrawable swaps a null result for the "default" head.
     */
    public void showGroupHead(int groupType,@NonNull ImageView imageView)
    {
        String defaultHeadPath = "";

        switch (groupType)
        {
            case 2:
                defaultHeadPath = "head_disgroup";
                break;
            case 3:
                defaultHeadPath = "head_cogroup";
                break;
            case 1:
                defaultHeadPath = "head_norgroup";
                break;
        }

        setHeadDrawable(imageView, ImageView.ScaleType.FIT_CENTER, getHeadDrawable(defaultHeadPath));
    }

    /**
     * Resource keys go through ContextCompat.getDrawable and other keys through an asset stream;
     * both results are rounded at radius 5. Returns null when the asset cannot be opened or the
     * drawable cannot be turned into a bitmap.
     */
    public Drawable getHeadDrawable(String file)
    {
        Drawable drawable = null;

        if (this.resIdMap.containsKey(file))
        {
            Integer resId = this.resIdMap.get(file);
            drawable = toRoundedDrawable(context, ContextCompat.getDrawable(context,resId.intValue()));
        }
        else
        {
            InputStream is = null;
            try
            {
                AssetManager assetManager = this.context.getAssets();
                is = assetManager.open("Head/userHead/" + file);
                drawable = toRoundedDrawable(context, BitmapDrawable.createFromStream(is, null));
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(is !=null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Does nothing without a callback. With an empty thumb path, the local head is delivered
     * synchronously before this returns. With a thumb path and a file name, the callback fires
     * whenever loadHeadAsync reports.
     */
    public void loadUserHeadAsync(final BaseActivity activity,@NonNull ImageViewData imageViewData,final Callback2<Drawable> callback)
    {
        if(callback == null)
        {
            return;
        }

        final String fileUrl = imageViewData.getThumbPath();
        String defaultHeadPath = imageViewData.getFilePath();
        final String fileName = imageViewData.getFileName();

        String type;
        if ((!TextUtils.isEmpty(fileUrl)) || (defaultHeadPath == null)) {
            type = "default";
        }else{
            type = defaultHeadPath;
        }

        Drawable drawable = getHeadDrawable(type);

        if ((TextUtils.isEmpty(fileUrl))) {
            callback.onResult(drawable);

        }else if(!TextUtils.isEmpty(fileName)) {
            loadHeadAsync(activity, fileName, new Callback2<Drawable>() {
                @Override
                public void onResult(Drawable data) {
                    callback.onResult(data);
                }
            });
        }
    }

    /**
     * Maps system-account identifiers to fixed icons rounded at radius 5. phone with version 1
     * wins over imType and id. Otherwise only imType 0 with id 0, 5, 6, 7, 8, 9 or 23 gives an
     * icon, and every other combination returns null.
     */
    public Drawable getSystemHead(int imType, int id, boolean phone,int version)
    {
        Integer resId = 0;

        if ((phone) && (version == 1)) {
            resId = R.drawable.zhlly;
        } else {
            if (imType == 0)
            {
                switch (id)
                {
                    case 9:
                        resId = R.drawable.friend_verify;
                        break;
                    case 8:
                        resId = R.drawable.norgroup_verify;
                        break;
                    case 7:
                        resId = R.drawable.staff_verify;
                        break;
                    case 6:
                        resId = R.drawable.office_assistant;
                        break;
                    case 0:
                        resId = R.drawable.speaker;
                        break;
                    case 5:
                        resId = R.drawable.protal;
                        break;
                    case 23:
                        resId = R.drawable.head_conf_call;
                        break;
                }
            }
        }
        Drawable drawable = null;
        if(resId != 0){
            drawable = toRoundedDrawable(context, ContextCompat.getDrawable(context, resId));
        }

        return drawable;
    }

    /**
     * Uppercase A to Z give index 0 to 25, and every other char, including lowercase letters and
     * digits, gives 26. The index is then taken modulo the palette size: 'A' gives 0, 'H' gives 7
     * % 6 = 1, and a non-letter gives 26 % 6 = 2, the same entry as 'C', 'I', 'O' and 'U'.
     */
    public static int getPaletteColor(char c) {
        int index;
        int size = HeadImageEngine.PALETTE.length;
        if ((c >= 'A') && (c <= 'Z'))
        {
            index = c - 'A';
        }
        else
        {
            index = 26;
        }
        return HeadImageEngine.PALETTE[(index % size)];
    }

    /**
     * Builds a 40 dp square round text drawable with 25 sp text, or reuses a cached one.
     */
    public Drawable createTextAvatar(Context context, String name, int background) {
        // The key is the name alone, so a later call with the same name but another background
        // gets back the first drawable in its original colour.
        Drawable drawable = this.drawableCache.get(name);
        if (drawable == null)
        {
            drawable = new RoundTextDrawable.RoundTextDrawableBuilder()
                    .setText(name)
                    .setBackgroundColor(background)
                    .setWidth(ScreenInfo.dipToPx(40.0F, context))
                    .setHeight(ScreenInfo.dipToPx(40.0F, context))
                    .setTextSize(ScreenInfo.spToPx(25.0F, context)).build();

            this.drawableCache.append(name, drawable);
        }

        // keep the cache bounded by dropping the oldest entry
        if (this.drawableCache.size() > 96) {
            this.drawableCache.removeAt(0);
        }
        return drawable;
    }

    /**
     * A null drawable is replaced by the "default" head, so the view gets null from here only if
     * that lookup fails too.
     */
    public void setHeadDrawable(@NonNull ImageView view, ImageView.ScaleType s, Drawable drawable)
    {
        Drawable d = drawable;
        if (d == null) {
            d = getHeadDrawable("default");
        }
        view.invalidate();
        view.setScaleType(s);
        view.setImageDrawable(d);
    }

    public void setDefaultHead(@NonNull ImageView view)
    {
        setHeadDrawable(view, ImageView.ScaleType.FIT_CENTER, getHeadDrawable("head_webapp_default"));
    }

    public RoundedBitmapDrawable toRoundedDrawable(Context context, Drawable drawable) {
        return toRoundedDrawable(context, drawable, 5);
    }

    public void setRoundedDrawable(BaseActivity activity, Drawable drawable, @NonNull ImageView view)
    {
        setRoundedDrawable(activity, drawable, view, 5);
    }

    /**
     * A RoundedBitmapDrawable is returned as is, so cornerRadius does not apply to it. Other
     * drawables are flattened to a bitmap and rounded. Null input, or a type drawableToBitmap
     * cannot handle, gives null.
     */
    public RoundedBitmapDrawable toRoundedDrawable(@NonNull Context context, Drawable sourceDrawable, int cornerRadius)
    {
        RoundedBitmapDrawable roundedBitmapDrawable = null;
        if (sourceDrawable == null) {
            return roundedBitmapDrawable;
        }
        if (sourceDrawable instanceof RoundedBitmapDrawable) {
            roundedBitmapDrawable = (RoundedBitmapDrawable)sourceDrawable;
        }else{
            Bitmap bitmap = drawableToBitmap(sourceDrawable);
            roundedBitmapDrawable = bitmapToRoundedDrawable(context, bitmap, cornerRadius);
        }
        return roundedBitmapDrawable;
    }

    public void setRoundedDrawable(@NonNull Context context, Drawable d, @NonNull ImageView view, int cornerRadius)
    {
        if (d == null) {
            return;
        }

        if (d instanceof RoundedBitmapDrawable) {
            view.setImageDrawable(d);
        }else {
            Bitmap bitmap = drawableToBitmap(d);
            RoundedBitmapDrawable rdrawable = bitmapToRoundedDrawable(context, bitmap, cornerRadius);
            if (rdrawable != null) {
                view.setImageDrawable(rdrawable);
            }
        }
    }

    /**
     * Returns the backing bitmap of a BitmapDrawable or RoundedBitmapDrawable, and renders a
     * NinePatchDrawable at its intrinsic size into a new bitmap. Any other type, and null, is
     * logged and returns null.
     */
    public Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;
        if ((drawable instanceof BitmapDrawable))
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else if ((drawable instanceof RoundedBitmapDrawable))
        {
            bitmap = ((RoundedBitmapDrawable)drawable).getBitmap();
        }
        else if ((drawable instanceof NinePatchDrawable))
        {
            // getOpacity returns -1 (PixelFormat.OPAQUE) for an opaque patch, which gets RGB_565
            // with no alpha channel. Any other opacity keeps alpha with ARGB_4444.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        else
        {
            Logger2.error("ImageEngine, drawableToBitmap, drawable is null.");
        }
        return bitmap;
    }

    public static RoundedBitmapDrawable bitmapToRoundedDrawable(@NonNull Context context, Bitmap bitmap)
    {
        return bitmapToRoundedDrawable(context, bitmap, 5);
    }

    // cornerRadius is a percentage of the bitmap width; -1 makes the drawable circular
    private static RoundedBitmapDrawable bitmapToRoundedDrawable(@NonNull Context context, Bitmap bitmap, int cornerRadius)
    {
        try
        {
            // Turns the percentage into pixels. A 200 px wide bitmap with radius 5 gives 5 / 100 *
            // 200 = 10, which ScreenInfo.dipToPx then converts as a dp value. The width used is
            // that of the uncropped bitmap.
            if (cornerRadius != -1) {
                cornerRadius = ScreenInfo.dipToPx(cornerRadius / 100.0F * bitmap.getWidth(), context);
            }

            // The bitmap is cropped to a centred square first, so the circle or rounded square
            // covers the whole image.
            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), cropToSquare(bitmap));

            if (cornerRadius == -1)
            {
                roundedDrawable.setGravity(Gravity.FILL);
                roundedDrawable.setCircular(true);
            }
            else
            {
                roundedDrawable.setCornerRadius(cornerRadius);
            }
            roundedDrawable.getPaint().setAntiAlias(true);
            return roundedDrawable;
        }
        catch (Exception e)
        {
            // With a percentage radius, a null bitmap throws at getWidth and lands here, so
            // callers get null rather than an exception.
            System.gc();
            Logger2.error("ImageEngine(roundBitmapToDrawable), fail to roundImageView.");
            return null;
        }
        catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            Logger2.error("ImageEngine(roundBitmapToDrawable), roundImageView outOfMemoryError.");
        }
        return null;
    }

    /**
     * Keeps the centre of the longer side. A square bitmap is returned itself, and null gives
     * null.
     */
    public static Bitmap cropToSquare(Bitmap bitmap)
    {
        Bitmap squareBitmap = null;
        if (bitmap != null)
        {
            if (bitmap.getWidth() == bitmap.getHeight())
            {
                squareBitmap = bitmap;
            }
            else
            {
                if (bitmap.getWidth() > bitmap.getHeight())
                {
                    // Landscape, for example 300 x 200: the x offset is 300 / 2 - 200 / 2 = 50,
                    // giving the 200 x 200 block from x 50 to 249. Portrait input is centred the
                    // same way on y.
                    squareBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                }
                else
                {
                    squareBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
                }
            }
        }
        return squareBitmap;
    }

    /**
     * Builds a dim, blurred backdrop: crops to the screen's aspect ratio, shrinks by scaleRatio,
     * blurs with radius 1 and darkens. Any exception, such as a bitmap narrower than the slice or
     * a scaleRatio of 0, returns null.
     */
    public Bitmap blurBitmap(Bitmap bitmap, int scaleRatio)
    {
        Bitmap sourceBitmap = null;
        try
        {
            // width of a screen-proportioned slice of the bitmap at full height
            int c = (int)((float) ScreenInfo.getScreenWidth() / ScreenInfo.getScreenHeight() * bitmap.getHeight());

            // With a 1080 x 1920 screen and a 1000 x 800 bitmap, c = 0.5625 * 800 = 450, so
            // scaleRatio 4 creates a 112 x 200 target (integer division).
            sourceBitmap = Bitmap.createBitmap(c / scaleRatio, bitmap.getHeight() / scaleRatio, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(sourceBitmap);
            // Scaling the canvas lets the full-size slice be drawn at the origin and land shrunk
            // into the small target.
            canvas.scale(1.0F / scaleRatio, 1.0F / scaleRatio);

            Paint paint = new Paint();
            // FILTER_BITMAP_FLAG smooths the downscale, and alpha 144 draws the slice partly
            // transparent into the empty ARGB_8888 target.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(144);
            // The slice starts at (width - c) / 2, for example (1000 - 450) / 2 = 275, so it is
            // centred horizontally and spans the full height.
            canvas.drawBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - c) / 2, 0, c, bitmap.getHeight()), 0.0F, 0.0F, paint);

            // reuseBitmap true blurs the target in place. That works because a bitmap from
            // createBitmap with a width, height and config is mutable.
            sourceBitmap = stackBlur(sourceBitmap, (int) 1.0F, true);
            sourceBitmap = darkenBitmap(sourceBitmap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sourceBitmap = null;
        }
        return sourceBitmap;
    }

    // Stack blur: a horizontal pass into separate channel arrays, then a vertical pass back into the pixels
    private Bitmap stackBlur(Bitmap sourceBitmap, int radius, boolean reuseBitmap) throws Exception
    {
        Bitmap bitmap;
        // In-place mode writes into the caller's bitmap through setPixels. Otherwise a mutable
        // copy is blurred and the input stays unchanged.
        if (reuseBitmap)
        {
            bitmap = sourceBitmap;
        }
        else
        {
            bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        if (radius < 1)
        {
            bitmap = null;
        }
        else
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int maxX = width - 1;
            int maxY = height - 1;
            int pixelCount = width * height;
            int div = radius + radius + 1;
            int[] red = new int[pixelCount];
            int[] green = new int[pixelCount];
            int[] blue = new int[pixelCount];
            int[] nextIndex = new int[Math.max(width, height)];

            // Each weighted window sums to (radius + 1) squared: radius 1 gives weights 1, 2, 1
            // and divSum 4. divTable[s] holds s / divSum, and 256 * divSum entries cover the
            // largest sum, 255 * 4 = 1020 of 1024 for radius 1.
            int halfDiv = div + 1 >> 1;
            int divSum = halfDiv * halfDiv;
            int[] divTable = new int[divSum * 256];
            for (int i = 0; i < divSum * 256; i++) {
                divTable[i] = i / divSum;
            }
            // Ring buffer of div RGB triples holding the pixels currently inside the window.
            int[][] stack = (int[][]) Array.newInstance(int.class, new int[] { div, 3 });
            int radiusPlusOne = radius + 1;
            int rowOffset = 0;
            int index = 0;
            for (int y = 0; y < height; y++)
            {
                int blueInSum = 0;
                int greenInSum = 0;
                int redInSum = 0;
                int blueOutSum = 0;
                int greenOutSum = 0;
                int redOutSum = 0;
                int blueSum = 0;
                int greenSum = 0;
                int redSum = 0;
                // Primes the window for x = 0. Positions outside the row reuse its first or last
                // column. Pixels at i <= 0 go into the out sums and those at i > 0 into the in
                // sums, with tent weights radius + 1 - |i|.
                for (int i = -radius; i <= radius; i++)
                {
                    int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + index];
                    int[] entry = stack[i + radius];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    int weight = radiusPlusOne - Math.abs(i);
                    redSum += entry[0] * weight;
                    greenSum += entry[1] * weight;
                    blueSum += weight * entry[2];
                    if (i > 0)
                    {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    }
                    else
                    {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                }
                int stackPointer = radius;
                for (int x = 0; x < width; x++)
                {
                    // Stores the current window's average; the steps after it slide the window one
                    // pixel right.
                    red[index] = divTable[redSum];
                    green[index] = divTable[greenSum];
                    blue[index] = divTable[blueSum];
                    // Subtracting the out sum lowers the weight of every pixel at or left of
                    // centre by one. The oldest slot then leaves the out sum and is reused for the
                    // incoming pixel.
                    redSum -= redOutSum;
                    greenSum -= greenOutSum;
                    blueSum -= blueOutSum;
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    redOutSum -= entry[0];
                    greenOutSum -= entry[1];
                    blueOutSum -= entry[2];
                    // The clamped lookahead x + radius + 1 is the same for every row, so it is
                    // filled on the first row only.
                    if (y == 0) {
                        nextIndex[x] = Math.min(x + radius + 1, maxX);
                    }
                    int pixel = pixels[nextIndex[x] + rowOffset];
                    entry[0] = (0xff0000 & pixel) >> 16;
                    entry[1] = (0xff00 & pixel) >> 8;
                    entry[2] = pixel & 0xff;
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                    // Adding the in sum raises the weight of every pixel right of centre, the new
                    // one included, by one. After the pointer advances, the new centre slot moves
                    // from the in sums to the out sums.
                    redSum += redInSum;
                    greenSum += greenInSum;
                    blueSum += blueInSum;
                    stackPointer = (stackPointer + 1) % div;
                    entry = stack[stackPointer % div];
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                    redInSum -= entry[0];
                    greenInSum -= entry[1];
                    blueInSum -= entry[2];
                    index++;
                }
                rowOffset += width;
            }
            // Column pass: the same sliding window runs down each column over the row-blurred red,
            // green and blue arrays and writes the result into pixels.
            for (int x = 0; x < width; x++)
            {
                // columnOffset starts radius rows above the top, and Math.max clamps those rows to
                // row 0. It stops advancing at maxY, so short bitmaps repeat the last row.
                int columnOffset = -radius * width;
                int blueInSum = 0;
                int greenInSum = 0;
                int redInSum = 0;
                int blueOutSum = 0;
                int greenOutSum = 0;
                int redOutSum = 0;
                int blueSum = 0;
                int greenSum = 0;
                int redSum = 0;
                for (int i = -radius; i <= radius; i++)
                {
                    int sourceIndex = Math.max(0, columnOffset) + x;
                    int[] entry = stack[i + radius];
                    entry[0] = red[sourceIndex];
                    entry[1] = green[sourceIndex];
                    entry[2] = blue[sourceIndex];
                    int weight = radiusPlusOne - Math.abs(i);
                    redSum += red[sourceIndex] * weight;
                    greenSum += green[sourceIndex] * weight;
                    blueSum += blue[sourceIndex] * weight;
                    if (i > 0)
                    {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    }
                    else
                    {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                    if (i < maxY) {
                        columnOffset += width;
                    }
                }
                int stackPointer = radius;
                int targetIndex = x;
                for (int y = 0; y < height; y++)
                {
                    // Keeps the original alpha bits and replaces only the RGB bits with the
                    // averaged channels.
                    pixels[targetIndex] = ~0xffffff & pixels[targetIndex] | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                    redSum -= redOutSum;
                    greenSum -= greenOutSum;
                    blueSum -= blueOutSum;
                    int[] entry = stack[(stackPointer - radius + div) % div];
                    redOutSum -= entry[0];
                    greenOutSum -= entry[1];
                    blueOutSum -= entry[2];
                    if (x == 0) {
                        // Reuses nextIndex for rows: the clamped row y + radius + 1 stored as the
                        // offset row * width, filled on the first column only.
                        nextIndex[y] = Math.min(y + radiusPlusOne, maxY) * width;
                    }
                    int sourceIndex = nextIndex[y] + x;
                    entry[0] = red[sourceIndex];
                    entry[1] = green[sourceIndex];
                    entry[2] = blue[sourceIndex];
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                    redSum += redInSum;
                    greenSum += greenInSum;
                    blueSum += blueInSum;
                    stackPointer = (stackPointer + 1) % div;
                    entry = stack[stackPointer];
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                    redInSum -= entry[0];
                    greenInSum -= entry[1];
                    blueInSum -= entry[2];
                    targetIndex += width;
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

    /**
     * Draws the bitmap onto a new opaque RGB_565 bitmap of the same size, which drops alpha. It
     * then overlays a constant colour across it with drawColor's source-over blending.
     */
    public static Bitmap darkenBitmap(Bitmap bitmap)
    {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(resultBitmap).drawBitmap(bitmap, 0.0F, 0.0F, null);
        new Canvas(resultBitmap).drawColor(855638016);
        return resultBitmap;
    }

    /**
     * Returns the add-staff icon for 22, the folder icon for 21 and null for any other value.
     * Unlike the head methods, it does not round the icon.
     */
    public Drawable getSpecialIcon(BaseActivity activity, int groupType)
    {
        Drawable drawable = null;
        switch (groupType)
        {
            case 22:
                drawable = ContextCompat.getDrawable(activity, R.drawable.app_add_staff);
                break;
            case 21:
                drawable = ContextCompat.getDrawable(activity, R.drawable.app_folder);
                break;
        }
        return drawable;
    }

    public void clearCache() {
        this.drawableCache.clear();
    }

    /**
     * Single-method result callback for the asynchronous loaders; loadUserHeadAsync wraps one
     * inside another to forward the result.
     */
    public static  interface Callback2<T>
    {
        public void onResult(T data);
    }
}
