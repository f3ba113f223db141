package com.velsaren.PlatformHelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications for the game's scripts. Each one is an alarm that delivers a broadcast to
 * this receiver after delay milliseconds; the receiver posts the notification under its id and,
 * for a repeating one, arms the next alarm repeatdelay milliseconds later. The ids of armed alarms
 * are kept in shared preferences so CancelAll can cancel them.
 *
 * Arguments: vibrate and light are 1 for on; sound is the name of a raw resource of the app, or
 * empty for the default sound; color is "#RRGGBB" (accent and light colour); action is the class
 * name of the activity a tap opens, or empty for the app's launch activity.
 */
public class UnityNotificationManager extends BroadcastReceiver {
	private static final String TAG = "UnityNotificationManager";

	private static final String PREFS = "unity_notification_ids";
	private static final String KEY_IDS = "ids";
	private static final String CHANNEL_PREFIX = "unity_notification";

	private static final String EXTRA_ID = "id";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_CONTENT = "content";
	private static final String EXTRA_TICKER = "ticker";
	private static final String EXTRA_REPEAT = "repeatdelay";
	private static final String EXTRA_VIBRATE = "vibrate";
	private static final String EXTRA_LIGHT = "light";
	private static final String EXTRA_NUMBER = "number";
	private static final String EXTRA_SOUND = "sound";
	private static final String EXTRA_COLOR = "color";
	private static final String EXTRA_LED_ON = "ledonms";
	private static final String EXTRA_LED_OFF = "ledoffms";
	private static final String EXTRA_ACTION = "action";

	public static void SetNotification(int id, long delay, String title, String content, String tickertext, int vibrate,
			int light, int number, String sound, String color, int ledonms, int ledoffms, String action) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "SetNotification: no current activity");
			return;
		}
		Intent intent = buildIntent(activity, id, title, content, tickertext, 0L, vibrate, light, number, sound, color,
				ledonms, ledoffms, action);
		schedule(activity, id, System.currentTimeMillis() + delay, intent);
	}

	/**
	 * Like SetNotification, repeated every repeatdelay milliseconds until cancelled; the light is
	 * off for as long as it is on.
	 */
	public static void SetRepeatingNotification(int id, long delay, String title, String content, String tickertext,
			long repeatdelay, int vibrate, int light, int number, String sound, String color, int ledonms, String action) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "SetRepeatingNotification: no current activity");
			return;
		}
		Intent intent = buildIntent(activity, id, title, content, tickertext, repeatdelay, vibrate, light, number, sound,
				color, ledonms, ledonms, action);
		schedule(activity, id, System.currentTimeMillis() + delay, intent);
	}

	/**
	 * Cancels the alarm of id and removes its notification if shown.
	 */
	public static void CancelNotification(int id) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "CancelNotification: no current activity");
			return;
		}
		cancel(activity, id);
	}

	/**
	 * Cancels every armed alarm and removes every notification of the app.
	 */
	public static void CancelAll() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e(TAG, "CancelAll: no current activity");
			return;
		}
		Context context = activity.getApplicationContext();
		for (String id : loadIds(context)) {
			try {
				cancel(context, Integer.parseInt(id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(EXTRA_ID, 0);
		long repeatdelay = intent.getLongExtra(EXTRA_REPEAT, 0L);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, buildNotification(context, intent));

		if (repeatdelay > 0) {
			schedule(context, id, System.currentTimeMillis() + repeatdelay, intent);
		} else {
			removeId(context, id);
		}
	}

	private static Intent buildIntent(Context context, int id, String title, String content, String tickertext,
			long repeatdelay, int vibrate, int light, int number, String sound, String color, int ledonms, int ledoffms,
			String action) {
		Intent intent = new Intent(context.getApplicationContext(), UnityNotificationManager.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_TICKER, tickertext);
		intent.putExtra(EXTRA_REPEAT, repeatdelay);
		intent.putExtra(EXTRA_VIBRATE, vibrate);
		intent.putExtra(EXTRA_LIGHT, light);
		intent.putExtra(EXTRA_NUMBER, number);
		intent.putExtra(EXTRA_SOUND, sound);
		intent.putExtra(EXTRA_COLOR, color);
		intent.putExtra(EXTRA_LED_ON, ledonms);
		intent.putExtra(EXTRA_LED_OFF, ledoffms);
		intent.putExtra(EXTRA_ACTION, action);
		return intent;
	}

	private static int immutable(int flags) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
	}

	private static void schedule(Context context, int id, long triggerAtMillis, Intent intent) {
		Context app = context.getApplicationContext();
		PendingIntent pi = PendingIntent.getBroadcast(app, id, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
		addId(app, id);
	}

	private static void cancel(Context context, int id) {
		Context app = context.getApplicationContext();
		Intent intent = new Intent(app, UnityNotificationManager.class);
		PendingIntent pi = PendingIntent.getBroadcast(app, id, intent, immutable(PendingIntent.FLAG_NO_CREATE));
		if (pi != null) {
			AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			pi.cancel();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
		removeId(app, id);
	}

	private static Notification buildNotification(Context context, Intent intent) {
		int id = intent.getIntExtra(EXTRA_ID, 0);
		boolean vibrate = intent.getIntExtra(EXTRA_VIBRATE, 0) == 1;
		boolean light = intent.getIntExtra(EXTRA_LIGHT, 0) == 1;
		String sound = intent.getStringExtra(EXTRA_SOUND);
		int color = parseColor(intent.getStringExtra(EXTRA_COLOR));
		int ledonms = intent.getIntExtra(EXTRA_LED_ON, 0);
		int ledoffms = intent.getIntExtra(EXTRA_LED_OFF, 0);
		Uri soundUri = soundUri(context, sound);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context, channel(context, vibrate, light, color, sound, soundUri));
		} else {
			builder = new Notification.Builder(context);
		}

		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(intent.getStringExtra(EXTRA_CONTENT))
				.setTicker(intent.getStringExtra(EXTRA_TICKER))
				.setNumber(intent.getIntExtra(EXTRA_NUMBER, 0))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setSound(soundUri);
		if (color != 0) {
			builder.setColor(color);
		}
		if (vibrate) {
			builder.setVibrate(new long[] { 0, 500 });
		}
		if (light) {
			builder.setLights(color != 0 ? color : Color.WHITE, ledonms, ledoffms);
		}

		PendingIntent contentIntent = contentIntent(context, id, intent.getStringExtra(EXTRA_ACTION));
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		return builder.build();
	}

	/**
	 * Android 8 takes sound, vibration and lights from the channel, so there is one channel for
	 * each combination used.
	 */
	private static String channel(Context context, boolean vibrate, boolean light, int color, String sound, Uri soundUri) {
		String channelId = CHANNEL_PREFIX + (vibrate ? "_v" : "") + (light ? "_l" + Integer.toHexString(color) : "")
				+ (TextUtils.isEmpty(sound) ? "" : "_" + sound);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm.getNotificationChannel(channelId) == null) {
			NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
			channel.enableVibration(vibrate);
			if (vibrate) {
				channel.setVibrationPattern(new long[] { 0, 500 });
			}
			channel.enableLights(light);
			if (light && color != 0) {
				channel.setLightColor(color);
			}
			channel.setSound(soundUri, new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			nm.createNotificationChannel(channel);
		}
		return channelId;
	}

	private static Uri soundUri(Context context, String sound) {
		if (!TextUtils.isEmpty(sound)) {
			int res = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
			if (res != 0) {
				return Uri.parse("android.resource://" + context.getPackageName() + "/" + res);
			}
		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	private static PendingIntent contentIntent(Context context, int id, String action) {
		Intent open;
		if (!TextUtils.isEmpty(action)) {
			open = new Intent();
			open.setClassName(context, action);
		} else {
			open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		if (open == null) {
			return null;
		}
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, id, open, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private static int parseColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private static synchronized Set<String> loadIds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
	}

	private static synchronized void addId(Context context, int id) {
		Set<String> ids = loadIds(context);
		if (ids.add(String.valueOf(id))) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_IDS, ids).apply();
		}
	}

	private static synchronized void removeId(Context context, int id) {
		Set<String> ids = loadIds(context);
		if (ids.remove(String.valueOf(id))) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_IDS, ids).apply();
		}
	}
}
