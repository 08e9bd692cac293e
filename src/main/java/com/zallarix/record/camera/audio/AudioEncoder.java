/*
 * Captures 16-bit mono PCM from the microphone at 8000 Hz and turns it into AAC through native
 * calls. start returns the AAC format for the muxer and launches run on a new thread, which sets
 * up the native encoder, opens AudioRecord and reads until stop clears isRecoding. Each PCM block
 * goes to the callback's onPcmFrame; calling encodeAACFrame there returns the AAC data through
 * onAacFrame. If the recorder cannot be created or started, run closes the encoder, releases what
 * it opened and reports onAudioError.
 */
package com.zallarix.record.camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.RecordLog;

public class AudioEncoder implements Runnable {
    private final int AudioSource = MediaRecorder.AudioSource.MIC;
    
    /**
     * Only chooses the channel count written into the format returned by start.
     */
    public static  int aChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    
    private final int SampleRateHz = 8000;
    
	private final static String TAG = "AudioEncoder";
    
    public static final String ACODEC = "audio/mp4a-latm";
    public static final int ASAMPLERATE = 8000;
    /**
     * 128 * 1024 gives 131072, stored as the format's bitrate.
     */
    public static final int ABITRATE = 128 * 1024;
    
    private final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int buffSize = 2048; 
    private volatile boolean isRecoding = false;  
    private AudioRecord mAudioRecord = null;  
    private Thread mAudioRecordGetThread;
    private Callback2 mCallBack;

	private static final boolean PCM_DUMP_DEBUG = true;
	
    private static final boolean AAC_DUMP_DEBUG = false;
    
	static {
		// Loaded at class initialization; a missing library raises UnsatisfiedLinkError before any
		// instance exists.
		System.loadLibrary("Aenc");
	}

	@Override
	public void run() { 		
		// The native encoder is opened first, so every exit path below calls closeEncoder.
		initEncoder();
	    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);     
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(SampleRateHz, mChannelConfig, mAudioFormat);
        int reminderSize = bufferSizeInBytes % buffSize;
        RecordLog.logInfo(TAG, "BufferSizeInBytes:" + bufferSizeInBytes + " reminderSize:" + reminderSize);
        if (reminderSize != 0) {
        	// Rounds the minimum buffer size up to a multiple of 2048, e.g. 3000 has remainder 952
        	// and becomes 3000 + 2048 - 952 = 4096.
        	bufferSizeInBytes = bufferSizeInBytes + buffSize - reminderSize;
        }
        RecordLog.logInfo(TAG, "AudioSource:" + AudioSource + " SampleRateHz:" + SampleRateHz + " ChannelConfig:" + mChannelConfig
        		+ " AudioFormat:" + mAudioFormat + " BufferSizeInBytes:" + bufferSizeInBytes);
		
        try {
			// The constructor's IllegalArgumentException is treated as refused microphone access.
			mAudioRecord = new AudioRecord(AudioSource, SampleRateHz, mChannelConfig, mAudioFormat, bufferSizeInBytes);
		} catch (IllegalArgumentException e) {
			closeEncoder();
			RecordLog.logWarnWithThrowable(TAG, "Audio permission denied!", e);
			if (mCallBack != null) {
				mCallBack.onAudioError();
			}
			return;
		}
        
		try {
			mAudioRecord.startRecording();
		} catch (IllegalStateException e) {
			mAudioRecord.release();
			closeEncoder();
			RecordLog.logWarnWithThrowable(TAG, "Audio permission denied!", e);
			if (mCallBack != null) {
				mCallBack.onAudioError();
			}
			return;
		}
        
        // 检查AudioRecord是否初始化成功
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
        	mAudioRecord.release();
        	closeEncoder();
			RecordLog.logWarn(TAG, "Audio permission denied!");        	
			if (mCallBack != null) {
				mCallBack.onAudioError();
			}
        } else {
        	RecordLog.logInfo(TAG, "runing");	
        	
        	// One array is reused for every read, so the callback must finish with the data before
        	// returning.
        	byte[] bytes_pkg = new byte[bufferSizeInBytes];
    		//读取的音频长度
        	int read_size = 0;
    		while (isRecoding) {	
    			read_size = mAudioRecord.read(bytes_pkg, 0, bufferSizeInBytes);  			
    			// Negative values from read are error codes; the loop then sleeps 20 ms and
    			// retries while isRecoding stays true.
    			if (read_size >= 0) {
    				if (mCallBack != null) {
    					mCallBack.onPcmFrame(bytes_pkg, read_size);
    				}
    			}else{   
    				try {
    					//休眠20ms
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    		}   		
    		
    		// 录制结束
    		mAudioRecord.stop();  
    		// Recorder and native encoder are released only after the loop ends, so stop takes
    		// effect once the current read returns.
    		mAudioRecord.release(); 
    		
    		closeEncoder();
        	
        	mAudioRecordGetThread = null;
        }
	}
	
    public void encodeAACFrame(byte[] data, int len, long timestamp1) {
    	// A null result from the native encoder produces no callback, so that PCM block yields no
    	// AAC frame.
    	byte[] aac = encode(data, len);
    	
    	long timestamp = timestamp1;
    	if (aac != null && mCallBack != null) {
    		mCallBack.onAacFrame(aac, timestamp);
    	}    	
	}  
	
	public interface Callback2 {
		public void onAacFrame(final byte[] data, final long timestamp);
		public void onPcmFrame(final byte[] data, int len);
		public void onAudioError();
	}

    /**
     * 设置数据回调
     */
    public void setCallBack(Callback2 callBack){
    	this.mCallBack = callBack;
    }

    public CMediaFormat start(){
        // The flag is set before the thread starts so its loop runs; start returns at once, so
        // capture failures surface only through onAudioError.
        this.isRecoding = true;
		CMediaFormat format = CMediaFormat.createAudioFormat(ACODEC, ASAMPLERATE, aChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
		format.setInt("bitrate", ABITRATE);
		format.setInt("max-input-size", 0);
        RecordLog.logInfo(TAG, "startRecoder");
        mAudioRecordGetThread = new Thread(this);
        mAudioRecordGetThread.start();
        
        return format;
    }
  
    public void stop(){  
        // Only clears the flag; the record thread stops and frees the recorder itself.
        this.isRecoding =false;  
    }  
    
	private static native int initEncoder();
	private static native byte[] encode(byte[] in, int len);
	private static native int closeEncoder();}
