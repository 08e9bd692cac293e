/*
 * Captures the window of the given activity as a bitmap, cutting off the top inset of the visible
 * display frame, and can write that bitmap to a file as PNG on an AsyncTask. saveScreenShot takes
 * the capture on the calling thread. It then hands the bitmap to SaveFileTask, which writes it and
 * recycles it in the background.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import com.norraVik.activity.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
	static private Matrix s_matrix = null;
	
	/**
	 * 根据传入的Activity截图得到一个Bitmap对象
	 * @param _act 当前正在前台的activity
	 * @return 该activity的截图Bitmap对象
	 */
	public static Bitmap takeScreenShot(BaseActivity _act) {
		Bitmap _bm = null;
		View _view = _act.getWindow().getDecorView();
		_view.setDrawingCacheEnabled(true);
		// Dropping any existing cache before buildDrawingCache keeps an earlier cached frame from
		// being reused as the capture.
		_view.destroyDrawingCache();
		_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		_view.buildDrawingCache();
		Bitmap b1 = _view.getDrawingCache();

		if(b1 == null) {
			CCLog.e("takeScreenShot fail!");
		} else {
			CCLog.e("getConfig = " + b1.getConfig());
			Rect frame = new Rect();
			_act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The visible frame's top inset is cut off. With a 1080x1920 cache and frame.top of
			// 60, the copy starts at row 60 and is 1860 rows tall.
			int statusBarHeight = frame.top;

			try {
				_bm = Bitmap.createBitmap(b1, 0, statusBarHeight, b1.getWidth(), b1.getHeight() - statusBarHeight);
			}
			catch(OutOfMemoryError error)
			{
				// Running out of memory yields a null result instead of propagating the error, and
				// saveScreenShot then writes nothing.
				_bm = null;
				System.gc();
				System.runFinalization();
			}
			_view.destroyDrawingCache();
		}
		return _bm;
	}
	
	/**
	 * 截当前activity的图并保存到指定文件中
     *
	 * @param _act 当前正在前台的activity
	 * @param _strFileName 截图需要保存文件的文件路径
	 */
	public static void saveScreenShot(BaseActivity _act, String _strFileName) {
		Bitmap _bm = takeScreenShot(_act);
		if(_bm != null) {
			SaveFileTask _task = new SaveFileTask(_bm, _strFileName);
			_task.execute();
		}
	}
	
	/**
	 * 在后台线程把截图以PNG格式写入文件
	 */
	private static class SaveFileTask extends AsyncTask<Void, Integer, Boolean> {
		private Bitmap m_screenBitmap = null;
		private String m_strFileName = null;
		
		public SaveFileTask(Bitmap _screenBitmap, String _strFileName) {
			m_screenBitmap = _screenBitmap;
			m_strFileName = _strFileName;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(m_screenBitmap != null && m_strFileName != null) {
				try {
			        FileOutputStream fos = new FileOutputStream(m_strFileName);
			        try {
			        if (null != fos) {
			        	// PNG is lossless, so the quality argument of 90 has no effect on the
			        	// output.
			        	m_screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			            fos.flush();
			        }
			        } finally {
			            fos.close();
			        }
			        
			    } catch (FileNotFoundException e) {
			        e.printStackTrace();
			        
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
				
				// The bitmap is recycled once writing has been tried, whether or not it succeeded.
				// The task returns true whenever both inputs were set, even if an IO error was
				// logged above.
				m_screenBitmap.recycle();
				m_screenBitmap = null;
				m_strFileName = null;
		        return true;
			}
			return false;
		}
		
	}
}
