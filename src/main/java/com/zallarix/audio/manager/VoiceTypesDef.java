/*
 * Holds the integer codes the voice layer uses for heartbeat state, stream device status, device
 * type, API return codes and channel authentication results. Each enum stores its code in nValue
 * and returns it from getValue() and also from toString(), so printing a constant shows its number
 * rather than its name. Four of the enums turn an int back into a constant with compareValue(),
 * and each falls back to a fixed constant on any unlisted code. Plain static fields repeat several
 * of the return codes and add callback type numbers and Chinese device labels.
 */
package com.zallarix.audio.manager;

/**
 * Acts only as a namespace: it has no instance state, and every member is a nested enum or a
 * static field.
 */
public class VoiceTypesDef {

	public enum HEARTBEAT_STATUS
	{
		HEARTBEAT_OVERTIME(1),	///< 心跳超时，需要重连
		HEARTBEAT_NORMAL(2);	///< 心跳正常
		
		private HEARTBEAT_STATUS(int nValue) {
	        this.nValue = nValue;
	    }
		
		@Override
	    public String toString() {
	        // Returns the code, not the constant name, so String.valueOf(HEARTBEAT_NORMAL) gives
	        // "2"; use name() where the label is wanted.
	        return String.valueOf(nValue);
	    }
		
		public int getValue() {
	        return this.nValue;
	    }
		
		/**
		 * Codes other than 1 and 2, such as 0 or 3, also yield HEARTBEAT_OVERTIME, so a caller
		 * cannot tell a bad code from a real timeout.
		 */
		public static HEARTBEAT_STATUS compareValue(int unCode)
		{
			switch (unCode) {
			case 1:
				return HEARTBEAT_OVERTIME;
			case 2:
				return HEARTBEAT_NORMAL;
			}
			
			return HEARTBEAT_OVERTIME;
		}
		
	    /**
	     * Set only in the constructor; nothing in this enum writes it afterwards.
	     */
	    private int nValue;
	}
	
	///< 多媒体流设备状态
	public enum DEVICE_STATUS
	{
		/**
		 * Codes fall into two ranges, 0 to 7 and 50 to 56, with 8 to 49 unused.
		 */
		DEVICE_OK(0),								///< 正常
		DEVICE_PLAY(1),								///< 播放失败
		DEVICE_CAPTURE(2),							///< 采集失败
		DEVICE_PLAY_AND_CAPTURE(3),					///< 播放和采集都失败
		DEVICE_NO_PLAYER(4),
		DEVICE_NO_MIC(5),                   		///< 未找到采集设备
		DEVICE_UNPERMISSION(6),						///< 无权限
		DEVICE_VOLUME_WRONG(7),						///< 音量过低或没有声音					
		DEVICE_OTHER_ERR(50),               		///< 其他故障
		DEVICE_CAPTURE_IN_USE(51),					///< 采集设备被占用
		DEVICE_PLAY_IN_USE(52),						///< 播放设备被占用
		DEVICE_CAPTURE_CPUUSAGE_EXCEEDED(53),   	///< 采集CPU占用过高
		DEVICE_PLAY_CPUUSAGE_EXCEEDED(54),      	///< 播放CPU占用过高
		DEVICE_PLUG_IN(55),                     	///< 设备插入
		DEVICE_PLUG_OUT(56);                       	///< 设备拔出
		
		private DEVICE_STATUS(int nValue) {
	        this.nValue = nValue;
	    }
		
		@Override
	    public String toString() {
	        // As in the other enums, printing gives the code, so DEVICE_PLUG_OUT prints as 56.
	        return String.valueOf(nValue);
	    }
		
		public int getValue() {
	        return this.nValue;
	    }
		
		/**
		 * Each declared code has its own case in this switch, so a new constant needs both a
		 * declaration and a matching case, or its code falls through to the default below.
		 */
		public static DEVICE_STATUS compareValue(int unCode)
		{
			switch (unCode) {
			case 0:
				return DEVICE_OK;								///< 正常
			case 1:
				return DEVICE_PLAY;								///< 播放失败
			case 2:											
				return DEVICE_CAPTURE;							///< 采集失败
			case 3:											
				return DEVICE_PLAY_AND_CAPTURE;					///< 播放和采集都失败
			case 4:
				return DEVICE_NO_PLAYER;
			case 5:											
				return DEVICE_NO_MIC;                   		///< 未找到采集设备
			case 6:
				return DEVICE_UNPERMISSION;
			case 7:
				return DEVICE_VOLUME_WRONG;
			case 50:
				return DEVICE_OTHER_ERR;               			///< 其他故障
			case 51:
				return DEVICE_CAPTURE_IN_USE;					///< 采集设备被占用
			case 52:
				return DEVICE_PLAY_IN_USE;						///< 播放设备被占用
			case 53:
				return DEVICE_CAPTURE_CPUUSAGE_EXCEEDED;
			case 54:
				return DEVICE_PLAY_CPUUSAGE_EXCEEDED;
			case 55:                     						///< 设备插入
				return DEVICE_PLUG_IN;
			case 56:                       						///< 设备拔出
				return DEVICE_PLUG_OUT;
			}
			
			// Any code not listed, for example 8 or 57, comes back as DEVICE_OTHER_ERR. After
			// conversion it looks the same as a real code 50.
			return DEVICE_OTHER_ERR;
		}
		
	    private int nValue;
	}
	
	/**
	 * Codes run without gaps from 0 to 6.
	 */
	public static enum DEVICE_TYPE
	{
		DEVICE_UNKNOWN(0),			///< 未知
		DEVICE_HEADSET(1),			///< 耳机
		DEVICE_BLUETOOTH_HFP(2),
		DEVICE_BLUETOOTH_A2DP(3),
		DEVICE_BUILTIN_RECEIVER(4),	///< 听筒
		DEVICE_BUILTIN_SPEAKER(5),	///< 扬声器
		DEVICE_BUILTIN_MICROPHONE(6);	///< 麦克风
		
		private DEVICE_TYPE(int nValue) {
	        this.nValue = nValue;
	    }
		
		@Override
	    public String toString() {
	        return String.valueOf(nValue);
	    }
		
		public int getValue() {
	        return this.nValue;
	    }
		
		/**
		 * Unknown codes, for example 7 or -1, return DEVICE_UNKNOWN, the same result as a real
		 * code 0.
		 */
		public static DEVICE_TYPE compareValue(int unCode)
		{
			switch (unCode) {
			case 0:
				return DEVICE_UNKNOWN;
			case 1:
				return DEVICE_HEADSET;
			case 2:
				return DEVICE_BLUETOOTH_HFP;
			case 3:
				return DEVICE_BLUETOOTH_A2DP;
			case 4:
				return DEVICE_BUILTIN_RECEIVER;
			case 5:
				return DEVICE_BUILTIN_SPEAKER;
			case 6:
				return DEVICE_BUILTIN_MICROPHONE;
			}
			
			return DEVICE_UNKNOWN;
		}
		
	    private int nValue;
	}
	
    ///< 返回码，API_RES_OK--成功，其余--失败，具体值表示失败原因
    ///< 除特定的接口外，属于系统级的返回值：从-100到-150；返回结果是通过数字置入异步回调给出；
	public static enum VOICE_API_RES {
		/**
		 * Codes are negative and grouped by area in blocks, with gaps such as -18, -19 and -28,
		 * -29 left unused.
		 */
		API_RES_OK(0), 							// 成功
		API_RES_FUN_INVALID(-1), 				// 接口无效 
		API_RES_OTHER_ERR(-2), 					// 其它异常
		API_RES_PARAM_INVALID(-3), 				// 参数无效 
		API_RES_PARAM_TAG_UNWORKED(-4), 		// 无效的flag标示 
		API_RES_CALLBACK_TYPE_INVALID(-5), 		// 回调类型无效
		API_RES_GET_PARAM_ABNORMAL(-6), 		// 获取参数异常
		API_RES_SET_PARAM_ABNORMAL(-7), 		// 设置参数异常 
		API_RES_ENGINE_UNINIT(-8), 				// 引擎未初始化 
		API_RES_ENGINE_INIT_FAILED(-9), 		// 引擎初始化失败 
		API_RES_ENGINE_EX_LAOD_FAILED(-10), 	// 引擎初始化扩展库失败 
		API_RES_LOAD_AUDIO_DRIVE(-11), 			// 加载音频驱动失败,该设备可能没有音频驱动
		API_RES_AUDIO_DRIVE_FAILED(-12), 		// 音频驱动异常 
		API_RES_SYSTEM_DEVCTRL_FAILED(-13), 	// 音频系统故障 
		API_RES_SYSTEM_DEVCTRL_INVALID(-14), 	// 当前测试音频系统无效 
		API_RES_SYSTEM_DEV_CTRL_FAILED(-15), 	// 设备控制失败 
		API_RES_INPUT_FILE_INVALID(-16),        // 本地录音路径无效
		API_RES_ENGINE_INIT_ALREADY(-17),       // 引擎不需要初始化
		API_RES_LOG_DIR_INVALID(-20), 			// 日志路径无效 
		API_RES_RECORD_DIR_NULL(-21), 			// 录音路径为空
		API_RES_DOWNLOAD_DIR_NULL(-22), 		// 下载路径为空
		API_RES_RECORD_DIR_INVALID(-23), 		// 录音路径无效  
		API_RES_RECORD_MODE_INALID(-24), 		// 录音模式无效 
		API_RES_DOWNLOAD_DIR_INVALID(-25),      // 下载路径无效 
		API_RES_RECORD_OVER_LIMIT(-26),      	// 录音时间到
		API_RES_RECORD_INTERRUPT(-27),      	// 录音中断
		API_RES_ADUIO_TASK_PARSE_FAIL(-30), 	// 音频任务解析失败
		API_RES_AUDIO_TASK_CREATE_FAIL(-31), 	// 音频任务创建异常
		API_RES_AUDIO_TASK_START_FAIL(-32),    	// 音频任务启动异常
		API_RES_AUDIO_TASK_EXISTED(-33), 		// 音频任务已存在
		API_RES_ADUIO_TASK_UNEXSTED(-34), 		// 音频任务不存在
		API_RES_AUDIO_TASK_END_NULL(-35),       // 播放结束模式为空
		API_RES_AUDIO_TASK_COUNT_LIMIT(-36),    // 播放线程数超过限制
		API_RES_AUDIO_TASK_FINISH(-37),         // 播放任务已结束
		API_RES_AUDIO_TASK_INVALID(-38),        // 音频任务无效
		API_RES_AUDIO_FILEFORMAT_WRONG(-39),    // 文件格式错误
		API_RES_INPUT_DEVS_NULL(-40),           // 采集设备为空，无法启动
		API_RES_OUTPUT_DEVS_NULL(-41),          // 音频播放设备为空，无法启动
		API_RES_NO_AUDIO_INPUT(-42),            // 所有采集设备都没有语音
		API_RES_INPUT_DEV_IN_USE(-43),          // 采集设备正在使用
		API_RES_OUTPUT_DEV_IN_USE(-44),         // 播放设备正在使用
		API_RES_UPLOAD_EXISTED(-50),            // 上传音频任务已存在
		API_RES_UPLOAD_SERVICE_INVALID(-51),    // 上传服务无效，无法上传
		AIP_RES_DOWNLOAD_EXISTED(-52),          // 下载任务已存在
		API_RES_DOWNLOAD_URL_INVALID(-53),      // 下载Url无效
		/**
		 * Beyond the wav codes at -150 and -151, the list goes on to driver codes from -170 to
		 * -182 and voice engine and channel codes from -200 to -213.
		 */
		API_RES_INIT_SENDER_FAIL(-100), 		// codec发送通道初始化失败 
		API_RES_INIT_RECEIVER_FAIL(-101), 		// codec接收通道初始化失败
		API_RES_INIT_CAPTURE_FAIL(-102), 		// 采集通道初始化失败
		API_RES_INIT_PLAY_FAIL(-103), 			// 播放通道初始化失败
		API_RES_CALL_UNSTART(-121),				// 未开启
		API_RES_CALL_UNPAUSE(-122),             // 没有暂停  
		API_RES_CALL_START_ALREADY(-123),       // 已经开始
		API_RES_CALL_PAUSE_ALREADY(-124),       // 已经暂停  
		API_RES_PLAY_WAV_FAIL(-150), 			// wav播放失败 
		API_RES_PLAY_WAV_NONE(-151), 			// 返回无，当前未播放声音
		API_RES_INIT_DGW_FAIL(-170), 			// 初始化设备驱动 
		API_RES_UPDATE_DGW_FAIL(-180), 			// 升级设备驱动失败 
		API_RES_GET_STATUS_DGW_FAIL(-182), 		// 获取设备驱动状态异常 
		API_RES_VOICE_CALL_CREATE_FAIL(-200),   // 创建实时语音引擎失败
		API_RES_VOICE_CALL_START_FAIL(-201),    // 启动实时语音失败
		API_RES_VOICE_CORE_LOAD_FAIL(-202),     // 加载语音引擎失败
		API_RES_VOICE_CORE_CREATE_FAIL(-203),   // 创建语音引擎实例失败
		API_RES_VOICE_CORE_INIT_FAIL(-204),     // 初始化音频实时引擎失败
		API_RES_VOICE_CORE_NOT_EXIST(-205),     // 语音引擎实例不存在
		API_RES_CHANNEL_INIT_FAIL(-206),        // 频道初始化失败
		API_RES_CHANNEL_ALREADY_EXIST(-207),    // 频道已经加入
		API_RES_CHANNEL_NOT_EXIST(-208),        // 频道不存在
		API_RES_USER_NOT_EXIST(-209),           // 用户不在
		API_RES_USER_QUERY_FAIL(-210),          // 查询用户信息失败
		API_RES_TIMESTAMP_GET_FAILED(-211),     // 获取时间戳失败
		API_RES_RESET_CODEC_FAILED(-212), 		// 重置codec失败
		API_RES_GET_AUDIOPKT_STATE_FAIL(-213); 	// 获取语音包状态异常
		
		private VOICE_API_RES(int nValue) {
	        this.nValue = nValue;
	    }
		
		@Override
	    public String toString() {
	        return String.valueOf(nValue);
	    }
		
		/**
		 * This enum has no compareValue(); turning an int back into a constant means scanning
		 * values() for a matching getValue().
		 */
		public int getValue() {
	        return this.nValue;
	    }
	    
	    private int nValue;
	}
	
    ///< 频道验证结果
    public static enum AUTH_RESULT
    {
        /**
         * Success here is 1 and there is no code 0, unlike VOICE_API_RES, where 0 means success.
         */
        AUTH_SUCCESS(1),			///< 频道验证成功
        AUTH_INVALID_CHANNEL_ID(2),	///< 无效的频道ID
        AUTH_INVALID_CHANNEL_SID(3),///< 无效的频道SID
        AUTH_INVALID_GAME_SID(4),	///< 无效的游戏SID
        AUTH_INVALID_PASSWORD(5),	///< 频道密码错误
        AUTH_FAIL(6),				///< 频道验证失败
        AUTH_OVERTIME(7),			///< 超时
        AUTH_DNSERR(8),				///< DNS解析失败
        AUTH_DGW_SWITCH_FAIL(9);	///< 频道鉴权到DGW节点切换失败
        
        private AUTH_RESULT(int nValue) {
	        this.nValue = nValue;
	    }
		
		@Override
	    public String toString() {
	        return String.valueOf(nValue);
	    }
		
		public int getValue() {
	        return this.nValue;
	    }
		
		/**
		 * Unlisted codes fall back to AUTH_FAIL, so 0 or 10 read the same as a real failure code
		 * 6; a test for AUTH_SUCCESS is unaffected.
		 */
		public static AUTH_RESULT compareValue(int unCode)
		{
			switch (unCode) {
			case 1:
				return AUTH_SUCCESS;
			case 2:
				return AUTH_INVALID_CHANNEL_ID;
			case 3:
				return AUTH_INVALID_CHANNEL_SID;
			case 4:
				return AUTH_INVALID_GAME_SID;
			case 5:
				return AUTH_INVALID_PASSWORD;
			case 6:
				return AUTH_FAIL;
			case 7:
				return AUTH_OVERTIME;
			case 8:
				return AUTH_DNSERR;
			case 9:
				return AUTH_DGW_SWITCH_FAIL;
			}
			
			return AUTH_FAIL;
		}
		
	    private int nValue;
    };
    
    /**
     * Chinese display strings whose text matches the comments beside DEVICE_BUILTIN_RECEIVER,
     * DEVICE_BUILTIN_SPEAKER, DEVICE_HEADSET and DEVICE_BUILTIN_MICROPHONE. They are not final, so
     * an assignment anywhere changes the label for every reader.
     */
    public static String earpieceLabel = "听筒";
    public static String speakerLabel = "扬声器";
    public static String headsetLabel = "耳机";
    public static String microphoneLabel = "麦克风";
    
	///< 表示成功
    public static int resultOk = 0;
    
	///< 返回码类型定义
    public static int resultFunInvalid = -1;     ///< 接口无效
    /**
     * These fields carry the same values as API_RES_OK through API_RES_CALLBACK_TYPE_INVALID, 0 to
     * -5. Because they are not final, they are not compile-time constants and cannot be used as
     * switch case labels.
     */
    public static int resultOtherError = -2;     ///< 其它异常
    public static int resultParamInvalid = -3;   ///< 参数无效
    public static int resultParamTagUnworked = -4;   ///< 无效的FLAG标示
    public static int resultCallbackTypeInvalid = -5;    ///< 回调类型无效
    
	///< 如果不成功，将会返回对应的匹配错误值，返回结果是通过数字置入异步回调给出；
    public static int resultInitSenderFail = -100;    ///< codec 发送通道初始化失败
    /**
     * Same values as API_RES_INIT_SENDER_FAIL through API_RES_INIT_PLAY_FAIL, -100 to -103.
     */
    public static int resultInitReceiverFail = -101;  ///< codec 接收通道初始化失败
    public static int resultInitCaptureFail = -102;   ///< 采集通道初始化失败
    public static int resultInitPlayFail = -103;      ///< 播放通道初始化失败
    
    /**
     * Has no matching VOICE_API_RES constant; the -121 below equals API_RES_CALL_UNSTART.
     */
    public static int resultCode120 = -120;
    public static int resultCallUnstart = -121;              ///< 未开启
    
    ///< Wav播放错误返回值
    public static int resultPlayWavFail = -150;
    /**
     * -150 and -151 equal API_RES_PLAY_WAV_FAIL and API_RES_PLAY_WAV_NONE.
     */
    public static int resultPlayWavNone = -151;
    
    ///< 设备驱动错误返回值
    public static int resultCode160 = -160;
    /**
     * -160 to -162 have no VOICE_API_RES counterpart, while -170 and -180 equal
     * API_RES_INIT_DGW_FAIL and API_RES_UPDATE_DGW_FAIL.
     */
    public static int resultCode161 = -161;
    public static int resultCode162 = -162;
    public static int resultInitDgwFail = -170;
    public static int resultUpdateDgwFail = -180;
    
	///< 定义sdk的回调结果（只发送和接收的类型）
    public static int typeCode10 = 10;
    /**
     * Each typeCode field holds the number in its own name. These callback types are positive, so
     * they never collide with the negative result codes above.
     */
    public static int typeCode11 = 11;
    public static int typeCode12 = 12;
    public static int typeCode13 = 13;
    public static int typeCode14 = 14;
    public static int typeCode15 = 15;
    public static int typeCode16 = 16;
    public static int typeCode17 = 17;
    public static int typeCode18 = 18;
    public static int typeCode19 = 19;
    public static int typeCode20 = 20;
    public static int typeCode21 = 21;
    public static int typeCode22 = 22;
    public static int typeCode23 = 23;
    public static int typeCode24 = 24;
    public static int typeCode25 = 25;
    
    /**
     * A second group of callback types, 90 to 92, separate from 10 to 25.
     */
    public static int typeCode90 = 90;
    public static int typeCode91 = 91;
    public static int typeCode92 = 92;
    
    /**
     * A third group, 100 to 107; like the others, these fields are not final and can be reassigned
     * at run time.
     */
    public static int typeCode100 = 100;
    public static int typeCode101 = 101;
    public static int typeCode102 = 102;
    public static int typeCode103 = 103;
    public static int typeCode104 = 104;
    public static int typeCode105 = 105;
    public static int typeCode106 = 106;
    public static int typeCode107 = 107;
}
