/*
 * Process-wide singleton cache that maps int keys to strings in a SparseArray, with put and get
 * synchronized on the instance. initialize fills the cache in several steps. It registers a
 * callback for three anonymous ids, runs DeviceIdStore.initialize and copies its values, and
 * stores the model, phone number, Wi-Fi MAC, versions and display metrics. Last, it starts a
 * thread that loads two channel ids. Two flags and two events mark when the callback reports a
 * usable id and when the thread finishes. Some getters look a value up on demand when the cached
 * one is empty; the others return only what initialize stored.
 */
package com.galsavan.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import com.galsavan.android.common.MiitHelper;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.proguard.annotations.DoNotStrip;

import java.util.concurrent.atomic.AtomicBoolean;

@DoNotStrip
public class LazyDevice
{
  private static final String TAG = LazyDevice.class.getSimpleName();

  /**
   * IMEI and IMSI reuse the values 2 and 3 of DEVICE_ID and SUBSCRIBER_ID. getIMEI and getIMSI
   * therefore read and overwrite the same slots that initialize fills from DeviceIdStore tokens.
   */
  public static final int IMEI = 2;
  public static final int IMSI = 3;

  public static final int ANDROID_ID = 1;
  public static final int DEVICE_ID = 2;
  public static final int SUBSCRIBER_ID = 3;
  public static final int DEVICE_UUID = 4;
  public static final int INSTALLATION_ID = 5;
  public static final int CHANNEL_PACKAGE_ID = 6;
  public static final int CHANNEL_FILE_ID = 7;
  public static final int DEVICE_MODEL = 8;
  public static final int DEVICE_PHONE_NUMBER = 9;
  public static final int DEVICE_WIFI_MAC_ADDRESS = 10;
  public static final int DEVICE_BLUE_TOOTH_MAC_ADDRESS = 11;
  public static final int ANDROID_SDK_VERSION = 12;
  public static final int ANDROID_OS_VERSION = 13;

  public static final int OAID = 15; //Open Anonymous Device Identifier
  public static final int VAID = 16; //Vendor Anonymous Device Identifier
  public static final int AAID = 17;

  public static final int WIDTH_PIXELS = 90;
  public static final int HEIGHT_PIXELS = 91;
  public static final int DENSITY = 92;
  public static final int DENSITY_DPI = 93;
  public static final int SCALED_DENSITY = 94;

  /**
   * SparseArray does no locking of its own, so every access goes through the synchronized put and
   * get.
   */
  private SparseArray<String> ids_;

  /**
   * mReady is set by the channel thread; mMiitReady is set by the anonymous-id callback.
   */
  private AtomicBoolean mReady;
  private AtomicBoolean mMiitReady;

  private LazyDevice()
  {
    ids_ = new SparseArray<String>();

    mReady = new AtomicBoolean(false);
    mMiitReady = new AtomicBoolean(false);
  }

  /**
   * The holder class creates the instance on the first getInstance call, and JVM class
   * initialization makes that creation happen exactly once.
   */
  private static class InstanceHolder
  {
    private final static LazyDevice INSTANCE = new LazyDevice();
  }

  @DoNotStrip
  public static LazyDevice getInstance()
  {
    return InstanceHolder.INSTANCE;
  }

  public void initialize(Activity activity)
  {
    realInitialize(activity);
  }

  private void realInitialize(final Activity activity)
  {

    // 初始化 Miit SDK
    MiitHelper.getDeviceIds(activity, new MiitHelper.AppIdsUpdater()
    {
      @Override
      public void OnIdsAvalid(String oaid, String vaid, String aaid)
      {
        Log.d(TAG, "##F II: MiitHelper: " + oaid + " - " + vaid + " - " + aaid);
        LazyDevice.getInstance().put(OAID, oaid);
        LazyDevice.getInstance().put(VAID, vaid);
        LazyDevice.getInstance().put(AAID, aaid);
        // The flag and event 130818 fire only when at least one of the three values is not
        // "unknown", ignoring case. For example, oaid "abc" with the other two "unknown" fires
        // them.
        if (!oaid.equalsIgnoreCase("unknown")
            || !vaid.equalsIgnoreCase("unknown")
            || !aaid.equalsIgnoreCase("unknown"))
        {
          mMiitReady.set(true);
          EventPublisher.getInstance().publish(130818, "");
        }
      }
    });

    // Must come before the DeviceIdStore getters below. Its RuntimeException on file errors
    // propagates out of initialize.
    DeviceIdStore.initialize(activity);
    getInstance().put(DEVICE_UUID, DeviceIdStore.getUniqueId());
    getInstance().put(INSTALLATION_ID, DeviceIdStore.getInstallId());
    getInstance().put(ANDROID_ID, DeviceIdStore.getAndroidIdToken());
    getInstance().put(DEVICE_ID, DeviceIdStore.getDeviceIdToken());
    getInstance().put(SUBSCRIBER_ID, DeviceIdStore.getSubscriberIdToken());

    getInstance().put(DEVICE_MODEL, DeviceInfo.getDeviceModel());
    // The phone number and MAC address are cached unencrypted and may be null.
    getInstance().put(DEVICE_PHONE_NUMBER, DeviceInfo.getPhoneNumber(activity));
    getInstance().put(DEVICE_WIFI_MAC_ADDRESS, DeviceInfo.getWifiMacAddress(activity));
    getInstance().put(ANDROID_SDK_VERSION, "" + DeviceInfo.getSdkVersion());
    getInstance().put(ANDROID_OS_VERSION, DeviceInfo.getOsVersion());

    if (!(activity instanceof Activity))
    {
      DisplayMetrics dm = activity.getResources().getDisplayMetrics();

      getInstance().put(WIDTH_PIXELS, "" + dm.widthPixels);
      getInstance().put(HEIGHT_PIXELS, "" + dm.heightPixels);
      getInstance().put(DENSITY, "" + dm.density);
      getInstance().put(DENSITY_DPI, "" + dm.densityDpi);
      getInstance().put(SCALED_DENSITY, "" + dm.scaledDensity);
    }
    else
    {
      // Reads metrics of the default display through the activity's window manager.
      WindowManager wm = activity.getWindowManager();
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);

      getInstance().put(WIDTH_PIXELS, "" + dm.widthPixels);
      getInstance().put(HEIGHT_PIXELS, "" + dm.heightPixels);
      getInstance().put(DENSITY, "" + dm.density);
      getInstance().put(DENSITY_DPI, "" + dm.densityDpi);
      getInstance().put(SCALED_DENSITY, "" + dm.scaledDensity);
    }


    // Runs last, so the channel ids may still be missing when initialize returns. mReady and event
    // 65281 mark when they are stored.
    asynchronous(activity);
  }

  private void asynchronous(final Context context)
  {
    Runnable asyncTask = new Runnable()
    {
      @Override
      public void run()
      {
        // File and asset reads for the channel ids happen on a new thread, off the caller's
        // thread.
        String channelId = ADHelper.getChannelIdFromFile(context);
        String channelPkgId = ADHelper.getChannelFromAsset(context);
        LazyDevice.getInstance().setAdChannelIds(channelId, channelPkgId);

        mReady.set(true);
        EventPublisher.getInstance().publish(65281, "");
      }
    };

    Thread thread = new Thread(asyncTask);
    thread.start();
  }

  private void setAdChannelIds(String channelId, String pkgId)
  {
    getInstance().put(CHANNEL_FILE_ID, channelId);
    getInstance().put(CHANNEL_PACKAGE_ID, pkgId);
  }

  /**
   * Refreshes only width and height. The density values keep what initialize stored.
   */
  public void updateDisplayMetrics(Activity activity)
  {
    WindowManager wm = activity.getWindowManager();
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);

    getInstance().put(WIDTH_PIXELS, "" + dm.widthPixels);
    getInstance().put(HEIGHT_PIXELS, "" + dm.heightPixels);
  }

  @DoNotStrip
  public void put(int id, String value)
  {
    synchronized (this)
    {
      ids_.put(id, value);
    }
  }

  @DoNotStrip
  public String get(int id)
  {
    synchronized (this)
    {
      return ids_.get(id);
    }
  }

  @DoNotStrip
  public String getIMEI(Context ctx)
  {
    // An empty cached value triggers a lookup whose result is stored and returned encrypted, like
    // the token initialize stores. A missing value gives "".
    String s = get(IMEI);
    // Checking for an empty value rather than null means a stored "" also triggers a new lookup.
    if (TextUtils.isEmpty(s))
    {
      s = DeviceInfo.encryptDeviceId(DeviceInfo.getImei(ctx));
      put(IMEI, s);
    }
    return (s == null) ? "" : s;
  }

  /**
   * Works like getIMEI, but in the subscriber-id slot.
   */
  public String getIMSI(Context ctx)
  {
    String s = get(IMSI);
    if (TextUtils.isEmpty(s))
    {
      s = DeviceInfo.encryptDeviceId(DeviceInfo.getImsi(ctx));
      put(IMSI, s);
    }
    return (s == null) ? "" : s;
  }

  public String getAndroidId()
  {
    return get(ANDROID_ID);
  }

  @DoNotStrip
  public String getDeviceUUID()
  {
    return get(DEVICE_UUID);
  }

  /**
   * Looks the number up on demand and caches it unencrypted. A null ctx returns the cached value,
   * possibly null, without a lookup.
   */
  public String getDevicePhoneNumber(Context ctx)
  {
    String s = get(DEVICE_PHONE_NUMBER);
    if (TextUtils.isEmpty(s) && (ctx != null))
    {
      s = DeviceInfo.getPhoneNumber(ctx);
      put(DEVICE_PHONE_NUMBER, s);
    }
    return s;
  }

  public String getWifiMacAddress(Context ctx)
  {
    String s = get(DEVICE_WIFI_MAC_ADDRESS);
    if (TextUtils.isEmpty(s) && (ctx != null))
    {
      s = DeviceInfo.getWifiMacAddress(ctx);
      put(DEVICE_WIFI_MAC_ADDRESS, s);
    }
    return s;
  }

  @DoNotStrip
  public String getDeviceModel()
  {
    String s = get(DEVICE_MODEL);
    if (TextUtils.isEmpty(s))
    {
      s = DeviceInfo.getDeviceModel();
      put(DEVICE_MODEL, s);
    }
    return s;
  }

  public int getAndroidSDKVersion()
  {
    String ver = get(ANDROID_SDK_VERSION);
    if (TextUtils.isEmpty(ver))
    {
      ver = "" + DeviceInfo.getSdkVersion();
      put(ANDROID_SDK_VERSION, ver);
    }
    // Parses the cached text with Integer.valueOf; an empty value gives 0.
    return TextUtils.isEmpty(ver) ? 0 : Integer.valueOf(ver);
  }

  public String getAndroidOSVersion()
  {
    String ver = get(ANDROID_OS_VERSION);
    if (TextUtils.isEmpty(ver))
    {
      ver = DeviceInfo.getOsVersion();
      put(ANDROID_OS_VERSION, ver);
    }
    return ver;
  }

  @DoNotStrip
  public String getInstallationId()
  {
    return get(INSTALLATION_ID);
  }

  @DoNotStrip
  public String getOAID()
  {
    return get(OAID);
  }

  @DoNotStrip
  public String getVAID()
  {
    return get(VAID);
  }

  @DoNotStrip
  public String getAAID()
  {
    return get(AAID);
  }

  @Deprecated
  public String getNetworkTypeName(Context ctx)
  {
    return DeviceInfo.getNetworkType(ctx);
  }

  /**
   * 返回 ACCESS_NETWORK_STATE 结果，格式如下：
   *
   *    0   -- 1         -- 2
   * (类型)-(子类型数值)-(子类型名称）
   *
   * 若无法确定返回 "0-UNKNOWN"，
   * 若为 WiFi 网络则返回 "1-WIFI"
   */
  @DoNotStrip
  public String getNetworkType(Context ctx)
  {
    return DeviceInfo.getNetworkType(ctx);
  }

  /**
   * Returns "0" until the channel thread has stored a non-empty id.
   */
  @DoNotStrip
  public String getADFileId()
  {
    String s = get(CHANNEL_FILE_ID);
    return TextUtils.isEmpty(s) ? "0" : s;
  }

  @DoNotStrip
  public String getADPackageId()
  {
    String s = get(CHANNEL_PACKAGE_ID);
    return TextUtils.isEmpty(s) ? "0" : s;
  }

  /**
   * The text comes from initialize or updateDisplayMetrics, and 0 is the default passed to
   * Numeric.convertToNumber.
   */
  public int getWidthPixels()
  {
    return Numeric.convertToNumber(get(WIDTH_PIXELS), 0);
  }

  public int getHeightPixels()
  {
    return Numeric.convertToNumber(get(HEIGHT_PIXELS), 0);
  }

  public float getDensity()
  {
    return Numeric.convertToNumber(get(DENSITY), 0.0f);
  }

  public int getDensityDpi()
  {
    return Numeric.convertToNumber(get(DENSITY_DPI), 0);
  }

  public float getScaledDensity()
  {
    return Numeric.convertToNumber(get(SCALED_DENSITY), 0.0f);
  }

}
