package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CCAudioRecorder
{	
	private final MediaRecorder 	recorder 		= new MediaRecorder();
	private String 					path 			= "";
	private static int 				SAMPLE_RATE_IN_HZ = 8000;
	
	/**
	 * 设置录音存放路径
	 * @param _path
	 * @return void
	 */
	public void setPath(String _path)
	{
		path = _path;
	}
	
	/**
	 * 开始录音
	 * @return boolean
	 */
	public boolean start()
	{
		boolean _ret = false;
		// Recording needs mounted external storage; otherwise this returns false before the
		// recorder is touched.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return _ret;
		}
		
		File file = new File(path);
		File dir = file.getParentFile(); 
		
		// The parent directory is created on demand; false is returned when it neither exists nor
		// can be created, or when the recorder fails to prepare or start.
		if(dir.exists() || dir.mkdirs())
		{
			_ret = true;
			try 
			{
				// MediaRecorder needs this order: source, then output format, then encoder, rate
				// and file, then prepare, then start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //音频输入源
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); //设置输出格式 
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); //设置音频编码
				// 8000 Hz is the sampling rate of AMR narrowband.
				recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ); //设置音频采样率 
				recorder.setOutputFile(path);									//设置输出文件
				recorder.prepare();
				recorder.start();   		  									//开始录制
			}
			catch(IllegalStateException e)
			{
				_ret = false;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				_ret = false;
				e.printStackTrace();
			}
		}
		
		return _ret;
	}
	
	/**
	 * 停止录音
	 * @return void
	 */
	public void stop()
	{
		try		
		{
			recorder.stop();
			recorder.release();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public double getAmplitude()
	{
		if(recorder != null)
		{
			return (recorder.getMaxAmplitude());
		}
		
		return 0;
	}
	
	/**
	 * 删除录音文件
	 * @return void
	 */
	public void delRecorder()
	{
		File f = new File(path);
		if (f.exists())
		{
			f.delete();	
		}	
	}
	
	/**
	 * 返回录音路径
	 * @return String
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * 获取指定路径的音频文件时长
	 * @param _fn
	 * @return int
	 */
	public static int getDuration(String _fn)
	{
		MediaPlayer player = null;
		try
		{
			player = new MediaPlayer();
			player.setDataSource(_fn);
			player.prepare();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		
		int _tmp = player.getDuration();
		// Milliseconds become whole seconds plus one, then are clamped to 1..60; 2500 ms gives 3
		// and 3000 ms gives 4.
		int ret = _tmp / 1000 + 1;
		CCLog.i("录音 CCAudioRecorder 设置语音长度 " + ret);
		if(ret < 1)
		{
			ret = 1;
		}
		if(ret > 60)
		{
			ret = 60;
		}
		
		// The player only serves to read the duration and is released before returning.
		player.reset();
		player.release();
		
		return ret;
	}
}
