/*
 * Caches video thumbnails by video id and loads missing ones in the background. On a cache hit
 * load answers at once; on a miss it shows a placeholder, builds a loader thread without starting
 * it and pushes the id on a stack, newest on top. startLoader runs one dispatcher thread that pops
 * ids, starts their loaders 300 ms apart and pauses while loadingCount is 2. Bitmaps are held
 * through soft references, so memory pressure can drop them, and callbacks are posted through a
 * Handler made with this object, so they run on the thread that constructed it.
 */
package com.norraVik.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.webdisk.FileSelectVideoAlbumActivity;
import com.norraVik.core.MainApp;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class BitmapCache
{
	
	private Handler handler = new Handler();
	
	public final String TAG = this.getClass().getSimpleName();

	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private volatile boolean loading = false;
	private volatile int loadingCount = 0;
	
	private Stack<String> pendingKeys = new Stack<String>();
	private HashMap<String, Thread> pendingThreads = new HashMap<String, Thread>();

	private void put(String key, Bitmap value)
	{
		if(!TextUtils.isEmpty(key) && value!=null)
		{
			SoftReference<Bitmap> ref = new SoftReference<Bitmap>(value);
			cache.put(key, ref);
		}
	}
	
	public void clear()
	{
		if(cache!=null)
		{
			cache.clear();
		}
	}
	
	/**
	 * 执行加载任务
	 */
	public void load(final ImageView view, final MainApp app, final String videoId, final LoadCallback callback)
	{
		if(app==null || videoId==null || videoId.equals(""))
		{
			return;
		}
		Logger2.debug("BitmapCache, videoID="+videoId);
		
		if(cache.containsKey(videoId))
		{
			SoftReference<Bitmap> ref = cache.get(videoId);
			Bitmap bitmap = ref.get();
			if(bitmap!=null)
			{
				if(callback != null)
				{
					// On a hit the callback runs before the view is set; on a miss the loader
					// never touches the view, so only the callback sees the loaded bitmap, which
					// may be null.
					callback.onLoaded(view, bitmap, videoId);
				}
				view.setImageBitmap(bitmap);
				return;
			}
		}
		
		view.setImageResource(R.drawable.icon_list_image);
		
		Thread loader = new Thread()
		{
			Bitmap thumbnail;
			public void run() 
			{
				synchronized(BitmapCache.this)
				{
					loadingCount++;
				}
				thumbnail = MediaAlbumHelper.getVideoThumbnail(app, videoId);
				if (thumbnail == null)
				{
					thumbnail = FileSelectVideoAlbumActivity.registerMessageHandlers();
				}
				
				if(thumbnail !=null)
				{
					put(videoId, thumbnail);
				}
				
				if(callback != null)
				{
					handler.post(new Runnable()
					{
						public void run() 
						{
							callback.onLoaded(view, thumbnail, videoId);
						}
					});
				}
				synchronized(BitmapCache.this)
				{
					loadingCount--;
				}
			}
		};
		
		// A repeated request moves its id to the top with the new loader: with [a, b] and b on
		// top, load(a) removes a and pushes it again, giving [b, a]. If the id is already on top,
		// nothing changes and the earlier loader is kept.
		if(!(pendingKeys.size()==0 || pendingKeys.peek().equals(videoId)))
		{
			pendingKeys.remove(videoId);
			pendingThreads.remove(videoId);
		}
		if(pendingKeys.size()==0 || !pendingKeys.contains(videoId))
		{
			pendingKeys.push(videoId);
			pendingThreads.put(videoId, loader);
		}

		startLoader();
	}
	
	private void startLoader()
	{
		if(!loading)
		{
			// Set before the dispatcher starts so that another load in the meantime does not start
			// a second dispatcher; the dispatcher clears it once the stack is empty.
			loading = true;
			Thread t = new Thread()
			{
				public void run() 
				{
					loading = true;
					while(!pendingKeys.isEmpty())
					{

						if(loadingCount == 2)
						{
							SystemClock.sleep(300);
							continue;
						}
						
						String key = null;
						try
						{
							key = pendingKeys.pop();
						}catch(EmptyStackException ex)
						{
							ex.printStackTrace();
							return;
						}
						Thread thread = pendingThreads.get(key);
						pendingThreads.remove(key);
						
						if(thread!=null)
						{
							thread.start();
						}
						
						SystemClock.sleep(300);
					}
					loading = false;
				}
			};
			t.start();
		}
	}
	
	public interface LoadCallback
	{
		void onLoaded(ImageView view, Bitmap bitmap, Object...obj);
	}
}
