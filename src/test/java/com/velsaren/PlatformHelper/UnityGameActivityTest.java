/*
 * Exercises, in one sequence, the helpers the game scripts call on the game activity. It covers
 * messages to Unity, the clipboard from a non-main thread, device info read back after faking
 * telephony, connectivity and Wi-Fi state, memory strings, asset reading, and battery level from a
 * sticky broadcast. It also covers a notification scheduled and fired through the alarm shadow,
 * the APK installer intent and the restart path. Each step first sets state on a shadowed system
 * service, then compares the helper's answer with what was set.
 */
package com.velsaren.PlatformHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zenretor.sjsyTW.google.MainActivity;

import harness.AppHarness;
import harness.AppRunner;
import harness.ConsoleShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The helpers the game's scripts call on the game activity (a UnityGameActivity). */
@RunWith(AppRunner.class)
public class UnityGameActivityTest {

    @Test
    @Config(shadows = ConsoleShadows.Memory.class)   // the device's process memory, as the console has it
    public void helpersAnswerTheGameScripts() throws Exception {
        AppHarness h = new AppHarness();
        MainActivity game = h.startGame();
        Context app = h.app();

        // A list of alternating keys and values becomes a JSON object with string values; here
        // a,1,b,2 turns into {"a":"1","b":"2"}. A string argument is passed through as it is.
        game.SendJsonToUnity("F", Arrays.asList("a", "1", "b", "2"));
        game.SendJsonToUnity("G", "{}");
        game.SendMsgToUnity("H", "hi");
        assertTrue(h.unityMessages().containsAll(Arrays.asList("Main.ReceiveSDKJson(F|{\"a\":\"1\",\"b\":\"2\"})",
                "Main.ReceiveSDKJson(G|{})", "Main.ReceiveSDKMsg(H|hi)")));

        // Joining the thread ensures the copy was requested before polling starts, and the idle
        // wait lets any work posted to the main looper run before the text is read.
        Thread unity = new Thread(() -> game.copyTextToClipboard("code-42"));   // Unity's own thread
        unity.start();
        unity.join();
        assertTrue(h.idleUntil(() -> "code-42".equals(game.getTextFromClipboard()), 5000));

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("TestNet");
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId("865000000000001");
        // An active, connected Wi-Fi network, which getNetworkType reports as 1-WIFI.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // The expected values are in the same order as the getters below. Screen size is written
        // as width*height from the activity's display metrics.
        assertEquals(Arrays.asList("Android", Build.VERSION.RELEASE, Build.MODEL, Build.BRAND, "TestNet", "1-WIFI",
                dm.widthPixels + "*" + dm.heightPixels, "460001234567890", "865000000000001", "02:11:22:33:44:55"),
                Arrays.asList(game.getOSName(), game.getOSVersion(), game.getPhoneType(), game.getPhoneBrand(),
                        game.getOperator(), game.getNetworkType(), game.getWeithAndHeight(), game.getIMSI(), game.getDeviceID(),
                        game.getMacAddress()));
        // Two sizes, each with a unit, separated by a comma; for example "1.5 GB,3.2 GB". The
        // digit class also allows commas inside a number.
        assertTrue(game.getMemory(), game.getMemory().matches("[\\d.,]+ \\w*B,[\\d.,]+ \\w*B"));
        // A single size with a unit is returned, which requires the helper to find this app's own
        // process among the running ones.
        assertTrue(game.getApiMemory(game), game.getApiMemory(game).matches("[\\d.,]+ \\w*B"));   // this app's process is found

        try (InputStream in = app.getAssets().open("fusion_config.json")) {
            // readFile reads from the app's assets, so its bytes must equal a direct asset read.
            assertArrayEquals(in.readAllBytes(), game.readFile("fusion_config.json"));
        }
        // A missing asset yields an empty array rather than an exception.
        assertEquals(0, game.readFile("no/such/file").length);

        // The battery level is delivered as a sticky broadcast, and the idle wait lets the
        // helper's receiver run on the main looper.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37));
        assertTrue(h.idleUntil(() -> game.getBatteryLevel() == 37, 5000));

        // Notification id 7, due in 60000 ms. The checks below tie the title, text, ticker, the
        // count 3 and the colour #FF0000 to these arguments.
        game.SetNotification(7, 60000, "Energy full", "Come back", "Energy!", 1, 1, 3, "", "#FF0000", 500, 500, "");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is absolute wall-clock time, so it must lie within 5 s of now plus 60
        // s.
        assertEquals(60000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        // Firing the alarm makes the app build and post the notification, which appears once the
        // looper has run.
        alarms.fireAlarm(alarm);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(h.idleUntil(() -> shadowOf(nm).getNotification(7) != null, 5000));
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Energy!", n.tickerText.toString());
        assertEquals(3, n.number);
        // On Android 8 and later, vibration and light settings belong to the channel, so they are
        // checked on the channel the notification names.
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertTrue(n.color == Color.RED && channel.shouldVibrate() && channel.shouldShowLights() && channel.getLightColor() == Color.RED);

        File apk = new File(game.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // The installer intent for a file in the app's private files directory goes through the
        // provider whose authority is the game's package plus .provider.
        game.installAPK(apk.getPath());
        assertTrue(h.idleUntil(() -> h.started().size() > 0
                && Intent.ACTION_VIEW.equals(h.started().get(h.started().size() - 1).intent.getAction()), 5000));
        Intent install = h.started().get(h.started().size() - 1).intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zenretor.sjsyTW.google.provider", install.getData().getAuthority());

        // The launch intent is captured first, because the check below compares its component with
        // those of the started intents.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Restart finishes the activity at once, then kills the process and starts the launcher
        // activity again; the harness observes both.
        game.restartApplication();
        assertTrue(game.isFinishing());
        assertTrue(h.idleUntil(() -> h.processKilled()
                && h.started().stream().anyMatch(s -> launch.getComponent().equals(s.intent.getComponent())), 5000));
    }

}
