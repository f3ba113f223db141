/*
 * Static readers of device and network properties from Android platform services. Each one catches
 * its own exceptions and returns null or a fallback string instead of failing. encryptDeviceId is
 * the shared encryption step used by the other device-id classes; it uses CipherDES with the
 * CipherKeys key and IV.
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.fusion.network.crypto.CipherKeys;

public class DeviceInfo
{
  /**
   * Returns the encrypted model name, or "" when the build reports none.
   */
  public static String getDeviceModel()
  {
    String model = Build.MODEL;
    return (!TextUtils.isEmpty(model) ? encryptDeviceId(model) : "");
  }

  public static String getAndroidId(Context ctx)
  {
    String androidId = null;
    try
    {
      androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return androidId;
  }

  /**
   * Maps a null or empty cipher result to "", so callers can test the result with
   * TextUtils.isEmpty.
   */
  static String encryptDeviceId(String value)
  {
    String result = CipherDES.encrypt(value, CipherKeys.KEY, CipherKeys.IV);
    return (!TextUtils.isEmpty(result) ? result : "");
  }

  public static int getSdkVersion()
  {
    return Build.VERSION.SDK_INT;
  }

  /**
   * 从TelephonyManager中获取到IMEI（设备识别码）
   */
  public static String getImei(Context ctx)
  {
    String imei = null;
    try
    {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null)
      {
        // A null device id falls back to the Android id from secure settings. An empty string is
        // returned as is.
        imei = tm.getDeviceId();
        if (imei == null)
        {
          imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
      }
    } catch (Exception e)
    {
    }
    // Because the catch block above is empty, any exception yields null, or the Android id
    // fallback if it was already read.
    return imei;
  }

  /**
   * 从Build.VERSION.RELEASE中获取到Android系统版本
   */
  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  /**
   * 从TelephonyManager中获取到IMSI（SIM唯一标识）
   */
  public static String getImsi(Context ctx)
  {
    try
    {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null)
      {
        return tm.getSubscriberId();
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 从TelephonyManager中获取到Phone Number（手机号码）
   */
  public static String getPhoneNumber(Context ctx)
  {
    try
    {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null)
      {
        return tm.getLine1Number();
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 获取设备wifi mac地址
   */
  public static String getWifiMacAddress(Context ctx)
  {
    try
    {
      WifiManager wM = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wi = (wM == null) ? null : wM.getConnectionInfo();
      if (wi != null)
      {
        return wi.getMacAddress();
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Wraps queryNetworkType so that any exception yields "0-UNKNOWN".
   */
  public static String getNetworkType(Context ctx)
  {
    String result = "0-UNKNOWN";
    try
    {
      result = queryNetworkType(ctx);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;

  }

  /**
   * Mobile connections give "0-<subtype number>-<subtype name>", for example "0-13-LTE". Wi-Fi
   * gives "1-WIFI". A null context, no active network, or any other network type gives
   * "0-UNKNOWN".
   */
  private static String queryNetworkType(Context ctx)
  {
    String result = "0-UNKNOWN";
    if (ctx != null)
    {
      ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
      if (info != null)
      {
        final int type = info.getType();
        switch (type)
        {
          case ConnectivityManager.TYPE_MOBILE:
            result = "0-" + info.getSubtype() + "-" + info.getSubtypeName();
            break;
          case ConnectivityManager.TYPE_WIFI:
            result = "1-WIFI";
            break;
          default:
            break;
        }
      }
    }
    return result;
  }

}
