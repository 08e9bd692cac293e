package com.norraVik.objmgr;

import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.d_2;
import com.nostra13.universalimageloader.core.e_2;

import java.io.File;

public class ImageLoaderManager {

	public static void init(MainApp application) {
		File customCacheDir = getCustomCacheDir(application);
		Logger2.info("ImageLoaderManager, initImageLoader, is custom local cache path:" + (customCacheDir != null));
		
		e_2.a builder = new e_2.a(application)
		.a(3)
		.b(3)
		.c(2 * 1024 * 1024)
		.a()
		.a(new com.nostra13.universalimageloader.a.a.b.c())
		.a(QueueProcessingType.LIFO)
		.b();
		if (customCacheDir != null) {
			builder = builder.a(new com.nostra13.universalimageloader.a.a.a.c(customCacheDir)).d(100);
		}
         d_2.a().a(builder.c());
	}
	

	private static File getCustomCacheDir(MainApp application) {
		File dir = null;
		if (application != null) {
			String customCachePath = application.getPathManager().getPath("CACHE");
			if (customCachePath != null && !customCachePath.equals("")) {
				dir = new File(customCachePath);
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
