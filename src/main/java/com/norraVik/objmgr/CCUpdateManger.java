/*
 * Holds the app's update state as one integer flag, set to one of the constants below, plus the
 * path of a downloaded update file. The constructor ignores its argument, so both fields start
 * from their declared defaults.
 */
package com.norraVik.objmgr;

import com.norraVik.core.MainApp;

public class CCUpdateManger
{

	private int m_updateFlag = NO_UPDATE_FLAG;	//有无更新标志 0:没有更新；1：有更新；2：下载更新；3：下载中；4：下载失败；5:强制更新

	private String updateFilePath = "";		// 更新文件存储路径
	// 没有更新
	public static final int NO_UPDATE_FLAG = 0;
	// 有更新
	public static final int UPDATE_FLAG = 1;
	// 下载失败
	public static final int DOWNLOAD_UPDATE_FAIL_FLAG = 4;
	// 强制更新
	public static final int FORCE_UPDATE_FLAG = 5;
	// 下载更新
	public static final int DOWNLOAD_UPDATE_FLAG = 2;
	// 下载中
	public static final int DOWNLOADING_UPDATE_FLAG = 3;

	public CCUpdateManger(MainApp _app)
	{
	}

	public boolean isUpdateFlagShow()
	{
		// Any nonzero flag counts as showing the update marker, including download failure (4) and
		// forced update (5).
		return (m_updateFlag != 0);
	}

	public void setUpdateFlag(int _wUpdateFlag)
	{
		m_updateFlag = _wUpdateFlag;
	}

	public int getUpdateFlag()
	{
		return m_updateFlag;
	}

	public String getUpdateFilePath()
	{
		return updateFilePath;
	}

	public void setUpdateFilePath(String updateFilePath)
	{
		this.updateFilePath = updateFilePath;
	}

	public boolean isNeedForceUpdate()
	{
		return m_updateFlag == FORCE_UPDATE_FLAG;
	}
}
