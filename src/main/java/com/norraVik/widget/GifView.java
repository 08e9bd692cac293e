/*
 * Shows an animated GIF by passing the whole encoded image to a native library and copying each
 * rendered frame into a bitmap that is drawn on the canvas. Every setGifImage overload ends up in
 * setGifDecoderImage as a byte array. That method swaps in a new native handle, sizes the bitmap
 * from the decoded dimensions and allocates a direct pixel buffer to match. onDraw asks the native
 * side to render into that buffer and then copies it into the bitmap. Frames move on through
 * advanceFrame, which the class itself never calls. release frees the handle and the bitmap, and
 * the view can load a new image afterwards.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * 和显示进行绑定的View
 */
public class GifView extends View {
	/**
	 * Display modes; the selected value is stored by setGifImageType.
	 */
	public static enum GifImageType {
		/** Await the end of the decoder and display GIF image  */
		WAIT_FINISH (0),

		/** The synchronous decoder displays the resulting GIF image  */
		SYNC_DECODER (1),

		/**  Displays the decoded portion of a GIF image on the screen.  */
		COVER (2);
		
		GifImageType(int value) {
			this.nativeInt = value;
		}

		final int nativeInt;
	}
	
	static {
		// The native methods at the bottom of the class bind to this library, so it is loaded once
		// when the class loads, before any instance can call them.
		System.loadLibrary("gifView");
	}

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

    public GifView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

	public void release(){
		// Resetting the sizes to -1 makes the next updateBitmap see a size change and create a
		// fresh bitmap, and makes getScaledWidth/Height query the decoder again.
		Release(decoderHandle);
		decoderHandle = 0;
		decodedWidth = -1;
		decodedHeight = -1;
		if (bitmap != null){
			if (!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	/**
	 * Reads to end of stream in 4 KB chunks and returns null on IOException, which then goes
	 * straight to Decode. The stream is not closed here; the path and resource overloads close
	 * their own streams.
	 */
	private byte[] readStream(InputStream inputStream) {
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int n = 0;
		try {
			while ( (n = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
			data = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	// 从字节数组载入并解码
	private void setGifDecoderImage(byte[] data) {
		// Frees the previous decoder before its handle is overwritten, otherwise its native state
		// could no longer be released.
		if (decoderHandle != 0) {
			Release(decoderHandle);
		}
		decoderHandle = Decode(data);	// 解码
		// Must run before the buffer is allocated, because it sets decodedWidth/decodedHeight. For
		// a 100x50 GIF the buffer is 100*50*4 = 20000 bytes (10000 shorts), matching an ARGB_8888
		// bitmap at 4 bytes per pixel.
		updateBitmap();

		// 创建缓冲区，保存 bitmap 的像素，用来进行转换
		pixelBuffer = ByteBuffer.allocateDirect(decodedWidth * decodedHeight * 4).asShortBuffer();

		// 初始化上次帧渲染的时间
		lastFrameTime = System.currentTimeMillis();
	}

	public void setGifImage(byte[] data) {
		setGifDecoderImage(data);
	}

	/**
	 * A missing file is only logged, and the currently loaded image stays as it is; the stream is
	 * closed in finally either way.
	 */
	public void setGifImage(String filePath) {
		File file = new File(filePath);
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			setGifImage(inputStream);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setGifImage(InputStream inputStream) {
		setGifDecoderImage(readStream(inputStream));
	}

	public void setGifImage(int id) {
		InputStream inputStream = getResources().openRawResource(id);
		try {
			setGifDecoderImage(readStream(inputStream));
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zero means no image is loaded; onMeasure falls back to a 1x1 content size in that case.
	 */
	private int decoderHandle = 0;

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Render fills pixelBuffer with the current frame, so it must come before the copy into
		// the bitmap. After release the bitmap is null, and updateBitmap recreates it from the
		// handle.
		Render(decoderHandle, pixelBuffer);

		if (bitmap == null){
			updateBitmap();
		}
		if (bitmap == null) return;

		// 还原 buffer 的 position 位置，重新保存刷新后的 buffer 数据
		pixelBuffer.position(0);
		bitmap.copyPixelsFromBuffer(pixelBuffer);

		if (scaleEnabled){
			// Scaling applies only to drawing. onMeasure and getScaledWidth multiply by the same
			// factor, e.g. scale 2 on a 100 px wide GIF gives 200 px.
			canvas.scale(this.scale, this.scale);
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
    }

	/**
	 * Defaults to 1, so sizes are unchanged until setScale is called; setScale also turns on
	 * canvas scaling.
	 */
	private float scale = 1;
	private boolean scaleEnabled = false;
	public void setScale(float scale){
		this.scale = scale;
		scaleEnabled = true;
	}

	private Bitmap bitmap;
	private ShortBuffer pixelBuffer = null;
	private boolean paused = false;
	private GifImageType imageType = GifImageType.SYNC_DECODER;   // 默认为同步显示

	// 表示当前可以渲染的gif图片的宽高
	private int decodedWidth = -1, decodedHeight = -1;

	// 上次帧渲染的时间
	private long lastFrameTime = 0 ;

	/**
	 * 更新要显示的bitmap，当gif图片刚刚被载入的时候会调用
	 */
	private void updateBitmap() {
		int width = GetDecodeWidth(decoderHandle);
		int height = GetDecodeHeight(decoderHandle);

		// 解码尺寸与当前尺寸不一致时重新生成bitmap
		if (width != decodedWidth || height != decodedHeight) {
			// The bitmap is only recreated when the size differs, so loading another GIF of the
			// same size reuses it.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		decodedWidth = width;
		decodedHeight = height;
	}

	/**
	 * Only acts while paused. Unlike setPause(false), it also rewinds to frame 0.
	 */
	public void resume() {
		if (paused) {
			paused = false;
			SetIsPause(decoderHandle, paused);
			SetCurrentFrame(decoderHandle, 0);
		}
	}

	public void setPause(boolean paused) {
		this.paused = paused;
		SetIsPause(decoderHandle, paused);
	}

	public void setGifImageType(GifImageType gifImageType){
		this.imageType = gifImageType;
	}

	/**
	 * @desc 显示下一帧
	 */
	public void advanceFrame(){
		// 距上次换帧至少125毫秒
		if(System.currentTimeMillis()-lastFrameTime >=125){
			// Example: a call 100 ms after the last change does nothing, while a call at 130 ms
			// advances the frame and restarts the timer.
			MoveFrameJni(decoderHandle);
			lastFrameTime = System.currentTimeMillis();
		}
	}

	public int getScaledWidth(){
		if (decodedWidth == -1){
			updateBitmap();
		}
		// If nothing is cached yet, asks the decoder first. The result is truncated, e.g. 75 * 1.5
		// = 112.5 gives 112.
		return (int)(decodedWidth * scale);
	}

	public int getScaledHeight(){
		if (decodedHeight == -1){
			updateBitmap();
		}
		return (int)(decodedHeight * scale);
	}


	/**
	 * Reads the unscaled width straight from the decoder, without updating the cached size.
	 */
	public int getFirstWidth() {
		return GetDecodeWidth(decoderHandle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();

		int widthSize;
		int heightSize;

		// Without an image the content is 1x1; padding and the suggested minimum are added next,
		// and resolveSize then fits the result to the parent's spec.
		if (this.decoderHandle == 0) {
			widthSize = 1;
			heightSize = 1;
		} else {
			int w = (int)(GetDecodeWidth(decoderHandle)*scale);
			int h = (int)(GetDecodeHeight(decoderHandle)*scale);
			widthSize = w;
			heightSize = h;
		}

		widthSize += pleft + pright;
		heightSize += ptop + pbottom;

		widthSize = Math.max(widthSize, getSuggestedMinimumWidth());
		heightSize = Math.max(heightSize, getSuggestedMinimumHeight());

		widthSize = resolveSize(widthSize, widthMeasureSpec);
		heightSize = resolveSize(heightSize, heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
    }

	/**
	 * Every other native method takes the handle returned here.
	 */
	private native int Decode(byte[] data);

	private native int GetDecodeHeight(int handle);

	private native int GetDecodeWidth(int handle);

	private native void MoveFrameJni(int handle);

	private native void Release(int handle);

	private native void Render(int handle, ShortBuffer buffer);

	private native void SetCurrentFrame(int handle, int frame);

	private native void SetIsPause(int handle, boolean pause);

}
