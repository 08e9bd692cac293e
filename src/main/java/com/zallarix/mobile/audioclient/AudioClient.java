/*
 * Wraps a native audio-call engine: the static initializer picks an engine library from the CPU's
 * ABI and loads it, and each instance forwards call control to native methods. Usage runs in
 * order: the constructor registers a headset-plug receiver, setLogFile prepares the log, config
 * and crash directories, initAudioClient configures the engine with those paths, startCall writes
 * device properties and switches the audio mode, and stopCall restores the earlier mode and
 * unregisters the receiver. Native callbacks reach the optional AudioListener through the private
 * fromJni methods. target_mt and former_mt tie startCall, switchSpeaker and stopCall together.
 */
package com.zallarix.mobile.audioclient;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallarix.mobile.audioclient.MediaAudioDeviceManager.ModeType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AudioClient
{
	static String TAG = "ALLTAG";
	private static int tag_abi ;
	private static int tag_armeabi ;
	private static int tag_armeabiv7a ;
	private static int tag_x86 ;

	/**
	 * Runs once, when the class is first used, before any native method can be called; tag_abi
	 * stays 0 if readCpuInfo throws, and then no library is loaded and writeInfos writes no
	 * LOADLIBRARY entry.
	 */
	static 
	{
		tag_abi = 0 ;tag_armeabi = 1 ; tag_armeabiv7a = 2 ; tag_x86 = 3 ;
		try 
		{
			// Only the three known tags load a library; readCpuInfo returns 1, 2 or 3, so one of
			// the branches below always runs when it returns normally.
			tag_abi = readCpuInfo() ;
			if(tag_abi == tag_armeabi)
			{
				System.loadLibrary("dymediasdk");
				Log.d(TAG, "Load armeabi");
			}
			else if(tag_abi == tag_armeabiv7a)
			{
				System.loadLibrary("dymediasdk_v7a");
				Log.d(TAG, "Load armeabi-v7a");
			}
			else if (tag_abi == tag_x86) 
			{
				System.loadLibrary("dymediasdk_x86");
				Log.d(TAG, "Load x86");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	// armeabi-v7a devices only get the v7a library when /proc/cpuinfo reports NEON support
	private static int readCpuInfo()
	{
		// Falls back to the armeabi tag for anything not matched, so "arm64-v8a" gives 1, while
		// "x86_64" gives 3 because the test is contains, not equals.
		int tag_temp = tag_armeabi ;
		String cpu_model = Build.CPU_ABI ;
		Log.d(TAG, "cpu_abi1=" + Build.CPU_ABI + " cpu_abi2=" + Build.CPU_ABI2) ;
		if (cpu_model.contains("x86")) 
		{
			tag_temp = tag_x86 ;
		} 
		else if (cpu_model.equals("armeabi")) 
		{
			tag_temp = tag_armeabi ;
		} 
		else if (cpu_model.equals("armeabi-v7a")) 
		{
			// Stays armeabi unless a line below matches, so a missing or unreadable /proc/cpuinfo
			// or a read error leaves tag 1.
			tag_temp = tag_armeabi ;
			
			FileReader fr = null ;
			BufferedReader br = null ;
			File fcpu_info = new File("/proc/cpuinfo") ;
			if(fcpu_info.exists() && fcpu_info.canRead())
			{
				try 
				{
					fr = new FileReader(fcpu_info);
					br = new BufferedReader(fr) ;
					boolean read_flag = true ;
					while(read_flag)
					{
						String tag = br.readLine() ;
						if(tag != null)
						{
							// Both words must be on the same line, case-insensitively, so
							// "Features : swp half thumb vfp edsp neon" gives tag 2 and loading
							// dymediasdk_v7a; reading stops at the first such line or at end of
							// file.
							if(tag.toLowerCase(Locale.getDefault()).contains("features") && tag.toLowerCase(Locale.getDefault()).contains("neon"))
							{
								tag_temp = tag_armeabiv7a ;
								Log.d(TAG, "detect use v7a");
								read_flag = false ;
							}
							continue ;
						}
						else 
						{
							read_flag = false ;
						}
					}
				} 
				catch (FileNotFoundException e)
				{
					tag_temp = tag_armeabi ;
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					tag_temp = tag_armeabi ;
					e.printStackTrace();
				}
				
				// Both readers are closed after the loop whether or not reading failed; null
				// checks cover an exception thrown while opening.
				try 
				{
					if(fr != null)
					{
						fr.close() ;
					}
					if(br != null)
					{
						br.close() ;
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else 
		{
			tag_temp = tag_armeabi ;
		}
		return tag_temp ;
	}
	
	private Context mContext;
	private Handler mHandler;
	private int mSendPackCnt;
	private int mRecvPackCnt;
	private MediaAudioDeviceManager mMADM;
	/**
	 * target_mt is the mode chosen in startCall and reapplied by switchSpeaker; former_mt is the
	 * mode seen before the call, which stopCall puts back.
	 */
	private ModeType target_mt;
	private ModeType former_mt;
	private int myUid = 0 ;
	private String code_name = null ;

	/**
	 * Set once; every fromJni callback checks it for null, so events arriving before a listener is
	 * set are dropped.
	 */
	private AudioListener audioListener = null ;
	public void parseInfo(int operationId, int resultId)
	{
		parseInformation(operationId, resultId);
	}

	public void setAudioListener(AudioListener listener)
	{
		// Only the first non-null listener sticks; later calls are ignored, and a null argument
		// leaves the slot open.
		if(this.audioListener == null)
		{
			this.audioListener = listener ;
		}
	}
	/**
	 * Private and never called from Java here, so it and the other fromJni methods run only as
	 * callbacks from the native library.
	 */
	private void fromJniOnSpeedResult(String []speedMSG, int []fromSelf)
	{
		if(this.audioListener != null)
			this.audioListener.onSpeedResult(speedMSG, fromSelf);
	}
	private void fromJniOnNetworkTrafic(int upLoad, int downLoad)
	{
		if(this.audioListener != null)
		{
			this.audioListener.onNetworkTraffic(upLoad, downLoad);
		}
	}
	private void fromJniOnPackStatistics(int mySendCnt, int myRecvCnt, byte[] friendSendCnt, int friendSendCntLen, byte[] friendRecvCnt, int friendRecvCnt1, int mySendFailCnt)
	{
		if(this.audioListener != null)
		{
			// The byte arrays are decoded with the platform default charset into the strings
			// handed to the listener.
			String string1 = new String(friendSendCnt);
			String string2 = new String(friendRecvCnt) ;
        	this.audioListener.onPackStatistics(mySendCnt, myRecvCnt, string1,string2, mySendFailCnt);
		}
	}
	private void fromJniOnAuthFail(int authNeedTime)
	{
		if(this.audioListener != null)
		{
			this.audioListener.onAuthFail(authNeedTime);
		}
	}
	private void fromJniOnHeartbeatRes(int retState)
	{
		if(this.audioListener != null)
		{
			this.audioListener.onHeartbeatResponse(retState);
		}
	}
	public void fromJniReleaseEngine(int retState)
	{
		if(this.audioListener != null)
			this.audioListener.onReleaseEngine(retState);
	}
	
	
	/**
	 * Call after setLogFile: the stat paths are passed only when both files exist, and the uid and
	 * code name written here are 0 and null until setLogFile sets them.
	 */
	public void initAudioClient()
	{				
		onInit();
		
		// Sends the aecMode field, so setAecModeToJni takes effect only if called before this
		// method.
		setAecMode(aecMode);  
		
		if(log_file != null && config_file != null)
			setStatPath(log_file.getPath(), config_file.getPath()) ;
		writeReportUIDandCodeName(myUid, code_name) ;
	}

	public void setCanStopAuth(boolean bFlag)
	{
		canStopAuth(bFlag);
	}
	public void setUseFec(boolean bFlag)
	{
		setUseFEC(bFlag);
	}
	
	public void setSystemVolume(int vol, int maxvol)
	{
		setSystemVol(vol, maxvol);
	}
	
	
	private int mCodecId = 40 ;
	private int agcMode = 0 ;
	private int agcCapturelevel = 157 ;
	private int aecRoutingMode = 1 ;
	private boolean aecEnableComfortNoise = true ;
	private boolean aecUseFixdelay = true ;
	private int aecDelay = 340 ;
	private int aecMode = 1 ;
	private int nsLevel = 2 ;
	private boolean highpassEnable = true ;
	private int vadLikelihood = 2 ;
	
	/**
	 * Only stores the value; nothing reaches the engine until initAudioClient runs.
	 */
	public void setAecModeToJni(int aecMode)
	{
		this.aecMode = aecMode ;
	}
	
	/**
	 * Writes one property per device attribute through the native writePropoties, then sends two
	 * tab-separated summary lines under codes 111 and 116.
	 */
	private void writeInfos()
	{
		String id = null ;
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE) ;
		if (tm != null)
		{
			id = tm.getDeviceId();
			if (id != null)
			{
				writePropoties("IMEI:", id) ;
			}
		}
		// refreshDeviceInfo fills the shared manager's public fields that the writes below read.
		mMADM = MediaAudioDeviceManager.getInstance(mContext);
 		mMADM.refreshDeviceInfo();

 		writePropoties("MANUFACTURER:", mMADM.manufacturer);  
 		writePropoties("MODEL:", mMADM.model);         
 		writePropoties("VERSION:", mMADM.osVersion);   
 		writePropoties("CPUNAME:", mMADM.cpuModel);
 		                                                                            
 		writePropoties("BOARD:", mMADM.board);
 		writePropoties("BOOTLOADER:", mMADM.bootloader);
 		writePropoties("BRAND:", mMADM.brand);
 		writePropoties("DEVICE:", mMADM.device);
 		writePropoties("DISPLAY:", mMADM.display);
 		writePropoties("FINGERPRINT:", mMADM.fingerprint);
 		writePropoties("HARDWARE:", mMADM.hardware);
 		writePropoties("ID:", mMADM.buildId);
 		writePropoties("PRODUCT:", mMADM.product);
 		writePropoties("RADIO:", mMADM.radio);
 		writePropoties("SERIAL:", mMADM.serial);    
 		writePropoties("TAGS:", mMADM.tags);
 		writePropoties("TYPE:", mMADM.buildType);
 		writePropoties("MAXCPUFREQ:", mMADM.maxCpuFreq + "KHZ");
 		writePropoties("MINCPUFREQ:", mMADM.minCpuFreq + "KHZ");
 		
 		if (mMADM.cpuAbis.size() > 0) 
 		{
			for (int index = 0; index < mMADM.cpuAbis.size(); ++index)
			{
				// Keys are numbered from 1, so a list of two ABIs writes CPUABIS1: and CPUABIS2:.
				String key = "CPUABIS" + (index+1) + ":"  ;
				writePropoties(key, mMADM.cpuAbis.get(index));
			}
		}
 		
		// Records which library the static initializer chose; tag 0 writes nothing.
		switch (tag_abi)
		{
		case 1:
			writePropoties("LOADLIBRARY:", "armrabi");
			break;
		case 2:
			writePropoties("LOADLIBRARY:", "armrabi-v7a");
			break;
		case 3:
			writePropoties("LOADLIBRARY:", "x86");
			break;
		default:
			break;
		}
		makeReportLogCellInfo(111, "IMEI:"+id + "\tMAN:"+mMADM.manufacturer + "\tMODEL:"+mMADM.model +"\tVER:"+mMADM.osVersion+"\tCPU:"+mMADM.cpuModel+"\tMEM:"+mMADM.totalMemoryGb+"G");
		makeReportLogCellInfo(116, "MAC:"+mMADM.macAddress + "\tIP:"+mMADM.ipAddress);
	}
	
	
	/**
	 * Writes runtime figures from the shared manager under numeric keys; the two fractions are
	 * formatted with at most two decimals, so 0.4567 becomes "0.46".
	 */
	private void writeRunTimeinfos() 
	{
		mMADM = MediaAudioDeviceManager.getInstance(mContext);
		DecimalFormat decimalFormat = new DecimalFormat("##.##");
		
		
 		writePropoties("120 ", ""+decimalFormat.format(mMADM.fractionB));   
 		writePropoties("121 ", ""+decimalFormat.format(mMADM.fractionC));              
 		writePropoties("122 ", ""+mMADM.timestamp);                  
 		writePropoties("123 ", ""+mMADM.elapsed);
		writePropoties("124 ", ""+mMADM.cpuCores);
		

 		// The low-memory entry is written only when the flag is true.
 		if (mMADM.available == true) 
 		{
			writePropoties("ISMEMLOW:", "" + mMADM.available);
		}
	}

	/**
	 * localIps and ports are parallel arrays that must be non-empty and equal in length, otherwise
	 * the call is not started.
	 */
	public void startCall(char flag, int peerId, String peerIp,
			String localBind0Ip, int peerPort, int backupPort, int codec,
			int sampleRate, int packMs, String[] localIps, int[] ports)
	{ 
		if (localIps.length != ports.length || localIps.length <= 0 || ports.length <= 0) 
		{
			Log.e(TAG, "set ips error");
			return;
		}
		// Device properties are written before the context check below.
		writeInfos() ;

		if(mContext == null)
		{
			 Log.e(TAG, "mContext is null") ;
			System.exit(-1) ;
		}

		mMADM = MediaAudioDeviceManager.getInstance(mContext);
		String deviceName = Build.MODEL;
		// Saved before any change so stopCall can restore it.
		former_mt = mMADM.getModeType();
		target_mt = ModeType.MODE_IN_COMMUNICATION;
		Log.d(TAG, "Device name: "+deviceName+", first mode: "+former_mt.toString()+"!");

		// per-model lists first, then per-manufacturer overrides
		if (Arrays.asList(MediaAudioDeviceManager.digitCodes).contains(deviceName))
		{
			target_mt = ModeType.MODE_IN_CALL;
		}
		else if (Arrays.asList(MediaAudioDeviceManager.modelBlacklist).contains(deviceName)) 
		{
			target_mt = ModeType.MODE_IN_COMMUNICATION;
		}
		else if (Arrays.asList(MediaAudioDeviceManager.modelList).contains(deviceName)) 
		{
			target_mt = ModeType.MODE_NORMAL;
		}
		else
		{
			// Manufacturer rules apply only when no model list matched and device info has loaded;
			// otherwise the MODE_IN_COMMUNICATION default stands.
			if (mMADM.infoLoaded) 
			{
				if (mMADM.manufacturer.compareTo("Xiaomi") == 0 ||
						mMADM.manufacturer.compareTo("Meizu") == 0 ||
						mMADM.manufacturer.compareTo("Xiaomi") == 0)
				{
					target_mt = ModeType.MODE_IN_COMMUNICATION;
				}
				else if (mMADM.manufacturer.compareTo("5656") == 0 ||
						mMADM.manufacturer.compareTo("454545") == 0)
				{
					target_mt = ModeType.MODE_NORMAL;
				}
				else if (mMADM.manufacturer.compareTo("456000") == 0 ||
						mMADM.manufacturer.compareTo("123000") == 0)
				{
					target_mt = ModeType.MODE_IN_CALL;
				}
			}
		}

        // Applied before onStart, so the native engine starts with the chosen audio mode already
        // in place.
        mMADM.setModeType(target_mt);

        if (mMADM.infoLoaded)
		{
        	Log.d(TAG,"Manufacturer:"+mMADM.manufacturer+", Device name:"+deviceName+
        			", former_mt:"+former_mt.toString()+", target_mt:"+target_mt.toString()+"!");
        	writePropoties("Informations ", "Manufacturer:"+mMADM.manufacturer+", Device name:"+deviceName+
        			", former_mt:"+former_mt.toString()+", target_mt:"+target_mt.toString()+"!");
		}

		// Arguments pass unchanged to the native engine.
		onStart(flag, peerId, peerIp, localBind0Ip, peerPort, backupPort,
				codec, sampleRate, packMs, localIps, ports);

	}

	public void startChat()
	{
		onChat();
	}
	
	public void onBeforeStop()
	{
		beforeStop();
	}

	/**
	 * Restores the mode saved by startCall, and only if startCall or switchSpeaker set up mMADM;
	 * the receiver is unregistered before the native stop.
	 */
	public void stopCall()
	{
		if(mMADM != null)
		{ 
			mMADM.setModeType(former_mt);
		}
		
		unregisterAudioReceiver();
		onStop();
	}

	public void setWriteAsynFile(boolean asyn)
	{
		enableAsynFile(asyn);
	}
	
	public void reconnectCall(long wait, int sequId)
	{
		onReconnect(wait, sequId);
	}

	public void pauseCall()
	{
		onPause();
	}

	public void resumeCall(int localId, String backup0Ip, String localBind0Ip,
			int p2pSelfPort, int backupPort, int codec, int sampleRate,
			int packMs, long startTime, int deliveryId)
	{
		onResume(localId, backup0Ip, localBind0Ip, p2pSelfPort, backupPort,
				codec, sampleRate, packMs, startTime, deliveryId);
	}
	
	/**
	 * Returns at once without a context; otherwise it reapplies target_mt before switching the
	 * speakerphone so the routing change happens in the call mode.
	 */
	public void switchSpeaker(boolean bFlag)
	{
		if(this.mContext==null)
		{
			return;
		}
		this.mIsLoudSpeaker = bFlag ;
		Log.d(TAG, "AudioManager set speaker phone " + (bFlag == true?"YES":"NO"));
		mMADM = MediaAudioDeviceManager.getInstance(mContext);
		
		mMADM.setModeType(target_mt);
		mAudioManager.setSpeakerphoneOn(bFlag);

		// The voice-call stream volume is read after the switch and pushed to the engine, for
		// example 5 of a maximum 7 gives setSystemVol(5, 7).
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) ;
		int maxvol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) ;
		setSystemVolume(volume, maxvol) ;
		// The engine gets -90 for the loudspeaker and -66 for the earpiece.
		if(bFlag == true)
		{
			setWebrtcFarendCNGLevel(-90) ;				
		}
		else 
		{
			setWebrtcFarendCNGLevel(-66) ;
		}
		Log.d(TAG, "vol " + volume + " max " + maxvol) ;
	}
	
	public void switchMute(boolean bFlag)
	{
		onSwitchMute(bFlag);
	}
		
	public void getStatus(Integer heartBeatId, Float countId, Integer index)
	{	
		getJitterStatus(heartBeatId, countId, index);
	}
	
	public float getLostPercentage()
	{
		return getLostPercent();
	}
	
	public void setIsDisconnect(int disconnect)
	{
		setIsJavaDisconnect(disconnect);
	}
	
	public void playTone(AssetManager assetManager, String tone)
	{
		playWaveFile(assetManager, tone);
	}
	
	public void startCallWithP2P(int callId, int peerId, long deliveryId, long pdcId, int mode, String clientId)
	{
		startP2PCall(callId, peerId, deliveryId, pdcId, mode, clientId);
	}
	
	
	/**
	 * Each native method is bound in the library the static initializer loaded; calling one when
	 * no library loaded throws UnsatisfiedLinkError.
	 */
	private native void onInit();

	private native void onStart(char flag, int peerId, String peerIp,
			String localBind0Ip, int peerPort, int backupPort, int codec,
			int sampleRate, int packMs, String[] localIps, int[] ports);

	private native void onStop();
	
	private native void onReconnect(long wait, int sequNo);

	private native void onPause();

	private native void onResume(int localId, String backup0Ip, String localBind0Ip,
			int p2pSelfPort, int backupPort, int codec, int sampleRate,
			int packMs, long startTime, int deliveryId);
	
	private native void onSwitchMute(boolean isMute);

	private native void onChat();

	private native void beforeStop();
	
	private native void canStopAuth(boolean bFlag);
	
	private native void setUseFEC(boolean bFlag);
	
	private native void setSystemVol(int vol, int maxvol);

	private native void getJitterStatus(Integer heartBeatId, Float countId,
			Integer index);
	
	private native float getLostPercent();
	
	private native void setHeartCheckTime(int delaysec);
	
	private native void setIsJavaDisconnect(int disconnect);
	
	private native void playWaveFile(AssetManager assetManager, String tone);
	
	private native void startP2PCall(int callId, int peerId, long deliveryId, long pdcId, int mode, String clientId);
 
	private native void parseInformation(int operationId, int resultId);
	
	private native void writePropoties(String key, String value);
	
	private native void setAecmParam(int aecmMode, boolean aecmCnEnable, boolean aecmDelayFix, int aecmDelay);
	
	private native void setAecMode(int aecMode);
	
	private native void setNsParam(int nsLevel);
	
	private native void setOutputNsParam(boolean opOutputNsEnable);
	
	private native void setHighPassParam(boolean hpEnable);
	
	private native void notifyNetwork(int netWorkType, int netWorkState);
	
	private native void setVadParam(int vadLevel);
	
	private native void setAgcParam(int agcAdaMode, int agcCapLevel);
	
	private native int setVoiceChangeMode(int optr);
	
	final native void setWebrtcFarendCNGLevel(int noiselevel) ;
	
	private native void setStatPath(String stat_log_path, String stat_config_path);
	
	private native void makeReportLogCellInfo(int optr, String info) ;
	
	private native void makeReportLogSystemStatus(int optr, float usedmem, float useablemem, float batterylevelfloat, float temperature);
	
	private native void setCrashPath(String crash_path, int uid) ;
	
	private native void writeReportUIDandCodeName(int uid, String code_name) ;
	
	private native void bitrateControl(int uid);	
	
	private native void setStopTxPack(boolean bStored) ;

	private native String getVersionInfo() ;
	
	private native int[] queryWhoIsSaying() ;

	public native void setIsDemo(boolean bDemo) ;

	private native void enableAsynFile(boolean bEnable);
	
	
	private native int getMyTxLevel();
	private native float getMyVol();
	private native HashMap<Integer, Integer> getFriendLevel();
	private native void adjustUidVol(boolean tag, int selfUid, float vol);
	private native void adjustSelfVol(float vol);
	
	
	///////// device
	private int m_productId = 0 ;

	private AudioReceiver mAudioReceiver = null ;
	AudioManager mAudioManager = null ;
	boolean mIsLoudSpeaker = false;
	
	/**
	 * Requires a non-null context: the AudioManager lookup below uses it unconditionally, and the
	 * Handler is bound to the context's main looper.
	 */
	public AudioClient(Context context)
	{
		mContext = context;
		if(mContext != null)
		{
			mHandler = new Handler(mContext.getMainLooper()) ;
		}
		if(mAudioManager == null)
		{
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE) ;
		}
		// Registered at construction and released only by stopCall, so each instance should end
		// with stopCall.
		registerAudioReceiver();
	}
	
	/**
	 * Listens only for headset-plug broadcasts and reuses an existing receiver object when one is
	 * already set.
	 */
	private void registerAudioReceiver()
	{
		if(mAudioReceiver == null)
		{
			mAudioReceiver = new AudioReceiver(this) ;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		if(mContext != null)
		{
			mContext.registerReceiver(mAudioReceiver, filter);
		}
	}
	
	/**
	 * Clears mAudioReceiver after unregistering, so a second call does nothing.
	 */
	private void unregisterAudioReceiver()
	{
		if(this.mContext != null)
		{
			 if(mAudioManager != null && mAudioReceiver != null)
			 {
				 mContext.unregisterReceiver(mAudioReceiver);
				 mAudioReceiver = null ;
			 }
		}
	}
	
	private File log_file = null;
	private File config_file = null ;

	/**
	 * Builds logPath/audiolib with log, config and crash subfolders, creating any that are
	 * missing; codeName must be non-null because it is compared below.
	 */
	public void setLogFile(int mUid, String codeName, String logPath)

	{
		myUid = mUid ;
		code_name = codeName ;
		File rootPath = new File(logPath) ;
		if(rootPath.exists() == false)
		{
			try 
			{
				rootPath.mkdirs();
			} 
			catch (Exception e)
			{
				Log.e(TAG, e.toString()) ;
			}
			Log.e(TAG, "root_dir not exist") ;
		}

		File audiolibPath = new File(rootPath, "audiolib") ;
		if(audiolibPath.exists() == false)
		{
			try
			{
				audiolibPath.mkdirs() ;
			} 
			catch (Exception e) 
			{
				Log.e(TAG, e.toString()) ;
			}
			Log.e(TAG, "audiolib_dir not exist") ;
		}
		
		File logPathDir = new File(audiolibPath, "log") ;
		if(logPathDir.exists() == false)
		{
			try 
			{
				logPathDir.mkdirs();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Only the first call creates the log file; later calls keep the earlier file even if
		// logPath changes.
		if(log_file == null)
		{
			String currentTime = new SimpleDateFormat("yyyyMMddHHmmss",  
                    Locale.getDefault()).format(new Date());
			// Name combines a 14-digit local timestamp with the uid, so uid 42 gives "data_stat"
			// followed by the timestamp and "_42.log".
			String logName = "data_stat"+currentTime+"_"+myUid+".log";
			log_file = new File(logPathDir, logName);
			if(log_file != null)
			{
				if(log_file.exists() == false)
				{
					try
					{
						log_file.createNewFile();
					} 
					catch (Exception e) 
					{
						Log.e(TAG, e.toString()) ;
					}
				}
			}
		}
		
		String configPathRead = "config";
		File configPath = new File(audiolibPath, configPathRead) ;
		if(configPath.exists() == false)
		{
			try 
			{
				configPath.mkdirs();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Like the log file, the config file is fixed on the first call and created empty if
		// absent.
		if(config_file == null)
		{
			config_file = new File(configPath, "config.txt") ;
			if(config_file != null)
			{
				if(config_file.exists() == false)
				{
					try
					{
						config_file.createNewFile();
					} 
					catch (Exception e) 
					{
						Log.e(TAG, e.toString()) ;
					}
				}
			}
		}
		File crashPath ;
		// For "m2sw" the crash folder sits under external storage when mounted, otherwise under
		// the data directory; any other code name keeps it inside audiolib.
		if (code_name.equals("m2sw"))
		{
			File crashPathRoot = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) ? 
							Environment.getExternalStorageDirectory() :
								Environment.getDataDirectory();
			crashPath = new File(crashPathRoot,"crash");
		}
		else 
		{
			crashPath = new File(audiolibPath, "crash") ;
		}

		if(crashPath.exists() == false)
		{
			try
			{
				crashPath.mkdirs() ;
			} 
			catch (Exception e) 
			{
				Log.e(TAG, e.toString()) ;
			}
		}
		// The crash path is handed to the engine on every call, unlike the log and config files.
		setCrashPath(crashPath.getPath(), myUid) ;
	}
	
	public void setBitrate(int bitrateAdvise)
	{
		bitrateControl(bitrateAdvise) ;
	}
	
	public void notifyNetworkChange(int netType, int netSubType)
	{
		notifyNetwork(netType, netSubType) ;
	}
	
	public void setHeartbeatTime(int delaysec)
	{
		setHeartCheckTime(delaysec) ;
	}
	
	public void setStopTx(boolean stored)
	{
		setStopTxPack(stored);
	}
	
	public String getVersion()
	{
		return getVersionInfo();
	}
	
	
	public int[] querySayingList()
	{
		return queryWhoIsSaying() ;
	}
	
	
	
	public void adjustUidVolume(boolean needboost, int selfUid, float vol)
	{
		adjustUidVol(needboost, selfUid, vol) ;
	}
	
	public void adjustSelfVolume(float vol)
	{
		adjustSelfVol(vol) ;
	}
	
	public int getTxLevelOfMy()
	{
		return getMyTxLevel() ;
	}
	
	
	public float getMyVolume()
	{
		return getMyVol() ;
	}
	
	/**
	 * Returns whatever map the native side builds; nothing here copies or checks it.
	 */
	public HashMap<Integer, Integer> getAllFriendSpeakLevel()
	{
		return getFriendLevel() ;
	}
	
	public int setVoiceChange(int status)
	{
		return setVoiceChangeMode(status) ;
	}
}
