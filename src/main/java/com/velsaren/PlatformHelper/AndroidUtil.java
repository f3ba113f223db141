package com.velsaren.PlatformHelper;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galsavan.android.utils.DeviceInfo;
import com.sydevo.android.common.FileUriUtils;

import java.io.File;

/**
 * Device, clipboard and install helpers for the game's scripts. Values that cannot be read are
 * returned as "".
 */
public class AndroidUtil {
	private static final String TAG = "AndroidUtil";

	/**
	 * Opens the system installer for the APK at path, shared through the app's file provider.
	 */
	public static void installAPK(Context context, String path) {
		Uri uri = FileUriUtils.getFileUri(context, new File(path));
		if (uri == null) {
			Log.e(TAG, "installAPK: no uri for " + path);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Sets the clipboard on the main thread; from another thread the copy happens once the main
	 * thread runs it.
	 */
	public static void copyTextToClipboard(final Context context, final String content) {
		Runnable copy = new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			copy.run();
		} else {
			new Handler(Looper.getMainLooper()).post(copy);
		}
	}

	public static String getTextFromClipboard(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = (cm == null) ? null : cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}

	public static String getOSVersion() {
		return DeviceInfo.getOsVersion();
	}

	public static String getOSName() {
		return "Android";
	}

	/**
	 * The device model, e.g. "Pixel 7".
	 */
	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	/**
	 * "1-WIFI" on Wi-Fi, "0-<subtype>-<name>" on mobile data (e.g. "0-13-LTE"), otherwise
	 * "0-UNKNOWN".
	 */
	public static String getNetworkType(Context context) {
		return DeviceInfo.getNetworkType(context);
	}

	/**
	 * Name of the current network operator.
	 */
	public static String getOperator(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String name = (tm == null) ? null : tm.getNetworkOperatorName();
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Screen size in pixels as "width*height", e.g. "1080*1920".
	 */
	public static String getWeithAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getIMSI(Context context) {
		String imsi = DeviceInfo.getImsi(context);
		return imsi == null ? "" : imsi;
	}

	public static String getMacAddress(Context context) {
		String mac = DeviceInfo.getWifiMacAddress(context);
		return mac == null ? "" : mac;
	}

	/**
	 * Available RAM and available internal storage, formatted and joined by a comma, e.g.
	 * "1.50 GB,20.00 GB".
	 */
	public static String getMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return Formatter.formatFileSize(context, memoryInfo.availMem) + ","
				+ Formatter.formatFileSize(context, statFs.getAvailableBytes());
	}

	/**
	 * The phone's device id, or ANDROID_ID when it has none or may not be read.
	 */
	public static String getDeviceID(Context context) {
		String id = DeviceInfo.getImei(context);
		if (id == null) {
			id = DeviceInfo.getAndroidId(context);
		}
		return id == null ? "" : id;
	}
}
