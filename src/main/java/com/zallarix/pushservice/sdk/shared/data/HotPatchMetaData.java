/*
 * Reads hot patch settings from the metadata declared on HotPatchService, once in the constructor,
 * and exposes them through getters. Missing keys keep the field defaults, and the outcome of the
 * read is kept in m_msg for toString. isNetCheckOK ranks the live connection on the same 0 to 3
 * scale as network_type, with 9999 for no connection. It accepts the connection when its level is
 * not above the configured one.
 */
package com.zallarix.pushservice.sdk.shared.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.global.hotpatch.HotPatchService;
import com.zallarix.pushservice.sdk.shared.LogProxy;

import java.util.Set;

import org.slf4j.Logger;

public class HotPatchMetaData
{
  private static final Logger mLogger = LogProxy.getLogger(HotPatchMetaData.class);
  private static final String CONFIG_SWITCH_KEY = "hot_patch_switch";
  private static final String CONFIG_CHECK_TIME = "check_time";
  private static final String CONFIG_RETRY_CHECK_TIME = "retry_check_time";
  private static final String CONFIG_NETWORK_TYPE = "network_type";
  public static final String CONFIG_STAT_SWITCH = "traffic_stat_switch";
  public static final String CONFIG_NETWORK_CHANGE_SWITCH = "network_change";
  private static final String NETTYPE_WIFI = "wifi";
  private static final String NETTYPE_4G = "4g";
  private static final String NETTYPE_3G = "3g";
  private static final String NETTYPE_MOBILE = "mobile";
  /**
   * Lower levels are preferred: isNetCheckOK accepts a connection at or below the configured
   * level, and 9999 marks no usable connection.
   */
  private static final int V_NET_WIFI = 0;
  private static final int V_NET_4G = 1;
  private static final int V_NET_3G = 2;
  private static final int V_NET_MOBILE = 3;
  private static final int V_NET_DOWN = 9999;
  /**
   * Set on every constructor path to "no metaData", "from metaData" or "Error:" plus the exception
   * message.
   */
  private String m_msg = null;

  private boolean m_isSwitchOn = true;
  private int m_checkTime = 3600;
  private int m_retryCheckTime = 300;
  private int m_netType = 0;
  private boolean m_isStatSwitchOn = false;
  private boolean m_isNetworkChangeListened = false;

  /**
   * An exception during the lookup is caught into m_msg. Settings read before it keep their values
   * and the rest keep their defaults.
   */
  public HotPatchMetaData(Context context)
  {
    try
    {
      ComponentName cName = new ComponentName(context, HotPatchService.class);
      ServiceInfo sInfo = context.getPackageManager().getServiceInfo(cName, 128);

      if ((sInfo == null) || (sInfo.metaData == null)) {
        this.m_msg = "no metaData";
      } else {
        Set<String> keySet = sInfo.metaData.keySet();
        if (keySet != null) {
          // Only the six known keys are read and any others are ignored. The boolean and int
          // getters receive the field's default, so a value of the wrong type falls back to it.
          for (String key : keySet) {
            if ("hot_patch_switch".equals(key)) {
              this.m_isSwitchOn = sInfo.metaData.getBoolean("hot_patch_switch", true);
            } else if ("check_time".equals(key)) {
              this.m_checkTime = sInfo.metaData.getInt("check_time", 3600);
            } else if ("retry_check_time".equals(key)) {
              this.m_retryCheckTime = sInfo.metaData.getInt("retry_check_time", 300);
            } else if ("network_type".equals(key)) {
              String netTypeStr = sInfo.metaData.getString("network_type");
              if (netTypeStr != null) {
                // Lower-casing and trimming make " WiFi " select level 0 just like "wifi".
                netTypeStr = netTypeStr.toLowerCase().trim();
              }
              // A missing or unrecognised value, such as "5g", falls back to level 0.
              if ("wifi".equals(netTypeStr)) {
                this.m_netType = 0;
              } else if ("4g".equals(netTypeStr)) {
                this.m_netType = 1;
              } else if ("3g".equals(netTypeStr)) {
                this.m_netType = 2;
              } else if ("mobile".equals(netTypeStr)) {
                this.m_netType = 3;
              } else {
                this.m_netType = 0;
              }
            } else if ("traffic_stat_switch".equals(key)) {
              this.m_isStatSwitchOn = sInfo.metaData.getBoolean("traffic_stat_switch", false);
            } else if ("network_change".equals(key)) {
              this.m_isNetworkChangeListened = sInfo.metaData.getBoolean("network_change", false);
            }
          }
        }

        // Also reported when the key set is null and nothing was read.
        this.m_msg = "from metaData";
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.m_msg = ("Error:" + e.getMessage());
    }
  }

  public boolean isSwitchOn() {
    return this.m_isSwitchOn;
  }

  public int getCheckTimeOffset() {
    return this.m_checkTime;
  }

  public int getRetryCheckTimeOffset() {
    return this.m_retryCheckTime;
  }

  public boolean isStatSwitchOn() {
    return this.m_isStatSwitchOn;
  }

  public boolean isNetworkChangeListened() {
    return this.m_isNetworkChangeListened;
  }

  public boolean isNetCheckOK(Context context) {
    int curtNetType = getCurNetType(context);

    // Example: network_type "3g" gives level 2. Wifi (0) passes since 0 <= 2, while a proxied or
    // slow mobile connection (3) fails. No connection (9999) fails for every configured level.
    boolean isOK = curtNetType <= this.m_netType;
    mLogger.info("checkNetWork, metaDataNet=" + getReadableNetStr(this.m_netType) +
      ", curNet=" + getReadableNetStr(curtNetType) + ", isOK?" + isOK);
    return isOK;
  }

  private static String getReadableNetStr(int netType) {
    String readableNet;
    switch (netType) {
    case 0:
      readableNet = "wifi";
      break;
    case 1:
      readableNet = "4g";
      break;
    case 2:
      readableNet = "3g";
      break;
    case 3:
      readableNet = "mobile";
      break;
    case 9999:
      readableNet = "netDown";
      break;
    default:
      readableNet = "unknown[" + netType + "]";
      break;
    }

    return readableNet;
  }

  /**
   * Connection type 1 becomes level 0. Type 0, type 50 or a type named MOBILE becomes 1 or 2 when
   * no default proxy host is set and the radio is fast, and 3 otherwise. Other types, no
   * connection and any exception leave 9999.
   */
  private int getCurNetType(Context context)
  {
    int ret = 9999;
    try {
      ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService("connectivity");
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnected())) {
        if (networkInfo.getType() == 1) {
          ret = 0;
        } else if ((networkInfo.getType() == 0) || (networkInfo.getType() == 50) || 
          (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))) {
          if ((TextUtils.isEmpty(Proxy.getDefaultHost())) && (isFastMobileNetwork(context))) {
            // Only radio type 13 gives level 1; every other fast type gives 2.
            if (is4G(context))
              ret = 1;
            else
              ret = 2;
          }
          else ret = 3; 
        }   
      }
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * True for the ten codes listed as true; false for the codes listed as false and for any other
   * code.
   */
  private static boolean isFastMobileNetwork(Context context)
  {
    TelephonyManager telephonyManager = 
      (TelephonyManager)context.getSystemService("phone");

    switch (telephonyManager.getNetworkType()) {
    case 14:
      return true;
    case 13: 
      return true;
    case 12:
      return true;
    case 10: 
      return true;
    case 9: 
      return true;
    case 8: 
      return true;
    case 5: 
      return true;
    case 3: 
      return true;
    case 6: 
      return true;
    case 15:
      return true;
    case 1: 
      return false;
    case 2: 
      return false;
    case 7: 
      return false;
    case 4: 
      return false;
    case 11: 
      return false;
    case 0: 
      return false;
    }

    return false;
  }

  private boolean is4G(Context context)
  {
    TelephonyManager telephonyManager = 
      (TelephonyManager)context.getSystemService("phone");

    return telephonyManager.getNetworkType() == 13;
  }

  @Override
  public String toString()
  {
    // Prints only the switch and the check time, and appends msg when it is non-empty.
    String metaDataInfo = "[onFlag=" + this.m_isSwitchOn + ", checkTime=" + this.m_checkTime + "]";
    if (!TextUtils.isEmpty(this.m_msg)) {
      metaDataInfo = metaDataInfo + ", msg=" + this.m_msg;
    }
    return metaDataInfo;
  }
}
