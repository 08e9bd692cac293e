/*
 * Settings screen with two rows: one clears stored image files and image caches after a
 * confirmation dialog, and the other opens the downloaded-files screen. The clearing runs inside a
 * BaseTask queued on the activity. The clear row's progress indicator is switched on before the
 * task is queued and switched off in the task's onFinish, which also shows a toast.
 */
package com.norraVik.view;

import android.content.Context;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ClearMemoryDataActivity;
import com.norraVik.core.FileManager;
import com.norraVik.misc.Logger2;
import com.norraVik.task.taskMgr.BaseTask;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ClearMemoryDataView extends BaseView
{
	public static ClearMemoryDataView newInstance(ClearMemoryDataActivity activity)
	{
		ClearMemoryDataView view = new ClearMemoryDataView();
		view.attachActivity(activity);
		return view;
	}

	public ClearMemoryDataView()
	{
		setLayoutResId(R.layout.act_clear_memory_data);
	}

	@Override
	public void onClickView(View v)
	{
		switch (v.getId())
		{
			case R.id.cvClearMemory:
				this.showClearConfirmDialog();
				break;

			case R.id.cvClearDownload:
				Logger2.wtf("webFile~", "ClearMemoryDataView(onClickView) : " + activity.getMainApp().getPathManager().getPath("U_DOWNLOAD"));

				ActivitySwitcher.openDownloadedFile(activity);

				break;
		}
	}

	/**
	 * Confirm starts clearCache; cancel only closes the dialog.
	 */
	private void showClearConfirmDialog()
	{
		new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setMessageRes(R.string.gonna_to_clear_the_cache).setConfirmButton(R.string.clear, new CommonDialog.OnButtonClickListener()
		{
			@Override
			public boolean onButtonClick(CommonDialog dialog)
			{
				clearCache();
				return true;
			}
		}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener()
		{
			@Override
			public boolean onButtonClick(CommonDialog dialog)
			{
				return true;
			}
		}).show();
	}

	private void setLoading(boolean loading)
	{
		// setLoading does nothing while rootView is null, so it can be called before the layout
		// exists or after it is gone.
		if (rootView != null)
			((CommonViewRL) rootView.findViewById(R.id.cvClearMemory)).setProgressLoading(loading);
	}

	private void clearCache()
	{
		setLoading(true);

		// reset holds the clearing work and onFinish the UI update, which ends the loading state
		// that clearCache switched on.
		BaseTask cleanTask = new BaseTask("CCCleanDataTask")
		{
			@Override
			public void reset()
			{
				/* 清空图片空间 */
				String imagePath = activity.getMainApp().getPathManager().getPath("U_IMG");
				// The "U_IMG" path can be null, and then the directory step is skipped while the
				// caches are still cleared.
				if (null != imagePath)
				{
					FileManager.clearDirectory(imagePath);
				}

				/* 清空图片缓存 */
				if (!ImageLoader.getInstance().isInited())
				{
					ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
							.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
					ImageLoader.getInstance().init(config);
				}
				ImageLoader.getInstance().clearDiskCache();
				ImageLoader.getInstance().clearMemoryCache();

				// The app's own bitmap utility caches are cleared as well, memory first and then
				// disk.
				activity.getMainApp().getBitmapUtils().clearMemoryCache();
				activity.getMainApp().getBitmapUtils().clearDiskCache();
			}

			@Override
			public void onFinish(Context context)
			{
				ClearMemoryDataView.this.setLoading(false);
				activity.showToastRes(R.string.clear_data_fin);
			}
		};

		this.activity.addTask(cleanTask);
	}

	
	
}
