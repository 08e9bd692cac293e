/*
 * Caches GifView widgets built from asset files and drives periodic redraws of one chat adapter.
 * loadGif opens an asset once, configures a GifView and keeps it in gifCache for later requests of
 * that name. postItem starts one LoopThread that posts a message for the adapter on each pass.
 * WeakHandler receives that message and calls invalidateTimeViews. stop drops pending messages and
 * ends the thread, so postItem can start a new one.
 */
package com.norraVik.objmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.LoopThread;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.GifView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GifFaceManager {

	private HashList<String, GifView> gifCache = null;
	private Context context = null;
	private LoopThread thread = null;
	/**
	 * Built in the constructor with Handler's default constructor, so it binds to the looper of
	 * the thread that creates this manager and handles messages there.
	 */
	private WeakHandler handler = null;

	public GifFaceManager(Context context) {
		this.context = context;
		this.gifCache = new HashList<String, GifView>();
		this.handler = new WeakHandler(this);
	}

	public GifView getGif(String name) {
		return loadGif(name, 1.0f);
	}
	
	public GifView loadGif(String name, float scale) {
		GifView gifView = null;
		InputStream inputStream = null;
		
		// A cached view is returned as it is, so scale only takes effect on the first load of a
		// name.
		if (this.gifCache.containsKey(name)) {
			gifView = this.gifCache.get(name);
		} else {
			try {
				inputStream = context.getAssets().open(name);
			} catch (IOException e) {
				e.printStackTrace();
				// A missing or unreadable asset returns null and caches nothing, so the next call
				// tries again.
				return null;
			}
			
			gifView = new GifView(this.context);
			gifView.setScale(scale);
			gifView.setGifImage(inputStream);
			gifView.setPause(false);
			this.gifCache.append(name, gifView);
		}
		
		return gifView;
	}
	
	public void postItem(final ChatMessageAdapter item) {
		// Only a call made while no thread exists has an effect. Later items are ignored until
		// stop clears the thread.
		if (this.thread == null) {
			this.thread = new LoopThread(false) {
				
				@Override
				protected void onThreadStart() {
				}
				
				@Override
				protected void onThreadFinish() {
				}
				
				@Override
				protected boolean runTask() {
					try {
						handler.obtainMessage(0, 0, 0, item).sendToTarget();
					} catch (OutOfMemoryError e) {
						Logger2.error("dev_user", "GifFaceManager:onThreadRun:68:");
						e.printStackTrace();
					}
					
					return true;
				}
			};
			
			// 1000/8 in integer math is 125.
			this.thread.setLoopDelay(1000/8);
			this.thread.start();
		}
	}
	
	public void stop() {
		if (this.thread != null) {
			if (this.handler != null) {
				// Queued messages are removed before the thread is stopped.
				this.handler.removeCallbacksAndMessages(null);
			}
			this.thread.stop();
			this.thread = null;
		}
	}
	
	static class WeakHandler extends Handler {
		/**
		 * A weak reference, so a queued message does not keep the manager reachable. Once the
		 * manager is gone, the handler empties its own queue.
		 */
		private WeakReference<GifFaceManager> ref;
		
		WeakHandler(GifFaceManager imp) {
			ref = new WeakReference<GifFaceManager>(imp);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GifFaceManager imp = ref.get();
			if (imp != null) {
				ChatMessageAdapter item = (ChatMessageAdapter)msg.obj;
				if (item != null) {
					item.invalidateTimeViews();
				}
			} else {
				this.removeCallbacksAndMessages(null);
			}
		}
	}
}
