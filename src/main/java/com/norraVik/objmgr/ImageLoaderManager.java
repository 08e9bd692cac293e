/*
 * Configures the global Universal Image Loader at startup. It uses the app's CACHE directory for
 * disk caching when that directory can be made available, and the library's default disk cache
 * otherwise.
 */
package com.norraVik.objmgr;

import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderManager {

	public static void init(MainApp application) {
		File customCacheDir = getCustomCacheDir(application);
		Logger2.info("ImageLoaderManager, initImageLoader, is custom local cache path:" + (customCacheDir != null));
		
		// Three worker threads, a 2 MiB memory cache holding one size per image, MD5-named cache
		// files, and LIFO order so the newest request is served first.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(application)
		.threadPoolSize(3)
		.threadPriority(3)
		.memoryCacheSize(2 * 1024 * 1024)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs();
		if (customCacheDir != null) {
			// The default disk cache is replaced only when the custom directory exists. The file
			// count is also set to 100.
			builder = builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(customCacheDir)).diskCacheFileCount(100);
		}
         ImageLoader.getInstance().init(builder.build());
	}
	

	private static File getCustomCacheDir(MainApp application) {
		File dir = null;
		if (application != null) {
			String customCachePath = application.getPathManager().getPath("CACHE");
			if (customCachePath != null && !customCachePath.equals("")) {
				dir = new File(customCachePath);
				// Creation is tried once and the directory is checked again. A failure returns
				// null, as do a null application and a null or empty path.
				if (!dir.exists() || !dir.isDirectory()) {
                    FileManager.ensureDir(customCachePath);
				}
				if (!dir.exists() || !dir.isDirectory()) {
					dir = null;
				}
			}
		}
		
		return dir;
	}
}
