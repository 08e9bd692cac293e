/*
 * Fetches the thumbnail of an image, and provides static helpers that derive thumbnail,
 * compressed, cropped and first-frame GIF file names from an original name or URL. The constructor
 * rewrites the URL to point at the thumbnail file and targets the file manager's U_IMG directory.
 * onHandle downloads the thumbnail unless the file already exists, and the finish step passes the
 * result code, names, URL and hash key to the callback. getResult and getThumFileName expose the
 * outcome once onHandle has run.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.net.CCHttp;

import java.io.File;
import java.net.URLEncoder;

public class CCDownloadThumImageTask extends CCTask
{
	public static final int RESULT_FAIL = 0;

	private final int RESULT_SUCCESS = 1;
	private final int RESULT_EXIST = 2;

	private String m_hashKey = null;
	private String m_url = null;
	private String m_fullPath = null;
	private String m_originalFileName = null;
	private String m_thumFileName = null;
	private int m_result = RESULT_FAIL;
	private OnDownloadThumImageTaskFinish m_onTaskFinish = null;

	public CCDownloadThumImageTask(CoService _service, String _hashKey, String _url, String _fileName, OnDownloadThumImageTaskFinish _onDownloadtaskFinish)
	{
		super(_fileName);
		m_url = makeThumURL(_url);
		m_hashKey = _hashKey;
		m_originalFileName = makeOriginalFile(_fileName);
		m_thumFileName = makeThumFileName(_fileName);
		m_fullPath = _service.getFileManager().getPath("U_IMG") + m_thumFileName;
		m_onTaskFinish = _onDownloadtaskFinish;
		
	}
	
	// 根据原图文件名字生成缩略图文件名字
	public static String makeThumFileName(String _fn)
	{
		String _tmp = makeOriginalFile(_fn);
		// Example: a.b.png is stripped to a.b, URL-encoded (unchanged in this case) and becomes
		// thum-a.b.jpg; a space in the stem would become a plus sign.
		return "thum-" + URLEncoder.encode(_tmp)+".jpg";
	}
	
	public static String makeCompressFileName(String _fn)
	{
		String _tmp = makeOriginalFile(_fn);
		// Unlike the thumbnail name, the stem is not URL-encoded here, so photo.png becomes
		// compress-photo.jpg.
		return "compress-" + _tmp+".jpg";
	}

	public static String makeOriginalFile(String _fn)
	{
		int _id = _fn.lastIndexOf(".");
		String _tmp = _fn;
		if (_id != -1)
		{
		    _tmp = _fn.substring(0, _id);
		}
		return _tmp;
	}
	
	/**
     * 根据URL或者原始文件名，生成裁剪图名称
     */
    public static String makeCropedFileName(String _fn)
    {
        String _tmp = makeOriginalFile(_fn);
        return "croped-" + _tmp+".jpg";
    }
    
    /**
     * 生成第一帧的gif文件名称
     *         默认会加上jpg后缀
     * @param _fn
     *              文件名称，或者URL都可以
     */
    public static String makeFirstFrameGIFFileName(String _fn)
    {
        String _tmp = makeOriginalFile(_fn);
        return "first_frame_gif-" + _tmp+".jpg";
    }

	// 根据原地址url生成缩略地址url
	public static String makeThumURL(String _url)
	{
		return _url.substring(0, _url.lastIndexOf("/") + 1) + makeThumFileName(_url.substring(_url.lastIndexOf("/") + 1));
	}

	public void setUrl(String _url)
	{
		m_url = _url.substring(0, _url.lastIndexOf("/") + 1) // 路径
		+ "thum-" + _url.substring(_url.lastIndexOf("/") + 1, _url.lastIndexOf(".") + 1) // 文件名(不带后缀名)
		+ "jpg"; // 后缀名
	}

	@Override
	public void onHandle()
	{
		File _file = new File(m_fullPath);
		// An existing thumbnail is not downloaded again and is reported as RESULT_EXIST.
		if (_file.exists())
		{
			m_result = RESULT_EXIST;
		}
		else
		{
			boolean _ret = CCHttp.downloadImage(m_url, m_fullPath);
			m_result = (_ret) ? RESULT_SUCCESS : RESULT_FAIL;
		}
	}

	@Override
	public void onTaskFinishNotify(Context _context)
	{
		if (m_onTaskFinish != null)
		{
			m_onTaskFinish.onDownloadThumImageTaskFinish(_context, m_result, m_thumFileName, m_url, m_hashKey, m_originalFileName);
		}
	}

	public int getResult()
	{
		return m_result;
	}

	public String getThumFileName()
	{
		return m_thumFileName;
	}
}
