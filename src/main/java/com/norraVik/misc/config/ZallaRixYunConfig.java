/*
 * Holds build-wide constants as source-retained annotation types, whose fields are implicitly
 * public static final. Three checks compare NetConfig.NET_TYPE against the NetType values.
 */
package com.norraVik.misc.config;

import com.norraVik.misc.CommonUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ZallaRixYunConfig
{
	public static boolean isOfficial()
	{
		return NetConfig.NET_TYPE == NetType.OFFICIAL;
	}

	public static boolean isOutTest()
	{
		return NetConfig.NET_TYPE == NetType.OUT_TEST;
	}

	/**
	 * Checks NET_TYPE against both inner values through CommonUtil.contains. SELF_DEFINE is not
	 * among them, and isOfficial and isOutTest also reject it.
	 */
	public static boolean isInnerNet()
	{
		return CommonUtil.contains(NetConfig.NET_TYPE, new int[] { NetType.INNER_A, NetType.INNER_B });
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface NetType
	{
		int OFFICIAL = 1; // 正式服
		int OUT_TEST = 2; // 外网测试服
		int INNER_A = 3; // 内网测试服1
		int INNER_B = 4; // 内网测试服2
		int SELF_DEFINE = 5; // 自定义
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface FriendVerifyMode
	{
		int ALL_AGREE = 0; // 自动同意所有好友申请
		int ONLY_OTHER_CONTACT_NEED_CHECK = 1;// 除了通讯录好友外，其他好友申请都需要我确认
		int ALL_NEED_CHECK = 2; // 所有的好友申请都需要我确认
		int REFUSE_ANYONE_ADD_CONTACT = 3;// 不允许任何人添加我为好友
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface TimeOut
	{
		/**
		 * Values rise from SHORT to SUPER_LONG; GetActivateStaffInfoTask passes SHORT to its
		 * HttpConfig builder.
		 */
		int SHORT = 5000;
		int MIDDLE = 15000;
		int LONG = 30000;
		int SUPER_LONG = 45000;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface RecordSetting
	{
		int RECORD_TEXT = 0;
		int RECORD = 1;
		int TEXT = 2;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface RecordErrorCode
	{
		int GENERATE_RECORD_ERROR = 0;
		int ENGINE_ERROR = 1;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface GroupPublicType
	{
		int UNDEF = 0;// 未定义
		int OPEN_INNER = 1;// 公司内部公开见
		int CLOSE = 2;// 不公开
		int OPEN_EXTERNAL = 3;// 公司外部公开
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface EntpriseVerifyStatus
	{
		/**
		 * These are declared as byte, unlike the int groups, so they can be assigned to byte
		 * variables without a cast.
		 */
		byte UN_VERIFY = 0;// 未验证
		byte VERIFYING = 1;// 正在验证
		byte VERIFY = 2;// 已验证
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface GroupVerifyType
	{
		int VERIFY_ALLOW_ALL = 0;
		int VERIFY_NEED_CHECK = 1;
		int VERIFY_FORBID_APPLY = 2;
	}

}
