/*
 * Tests scheduling, cancelling and re-arming of local notifications on a plain UnityGameActivity
 * that Robolectric builds without starting the game. Each test arms alarms through the activity,
 * fires them with fireArmed, and then reads what was posted from the shadow notification manager.
 */
package com.velsaren.PlatformHelper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;

import harness.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's local notifications (no game started: a plain Unity activity is the current one). */
@RunWith(AppRunner.class)
public class UnityNotificationManagerTest {
    private UnityGameActivity unity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void start() {
        // A fresh activity is built before every test, so no alarms or notifications carry over
        // between tests.
        unity = Robolectric.buildActivity(UnityGameActivity.class).setup().get();
        alarms = shadowOf(unity.getSystemService(AlarmManager.class));
        shown = shadowOf(unity.getSystemService(NotificationManager.class));
    }

    /** The system fires every armed alarm once (its time has come). */
    private void fireArmed() {
        // Firing only triggers the app's receivers; idling the main looper then lets the posting
        // work run before the test inspects the results.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) alarms.fireAlarm(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledOnesNeverShow() {
        // Both one-shot notifications are due in 60000 ms. The count argument is 1, and the colour
        // and sound strings are empty.
        unity.SetNotification(1, 60000, "One", "a", "a", 0, 0, 1, "", "", 0, 0, "");
        unity.SetNotification(2, 60000, "Two", "b", "b", 0, 0, 1, "", "", 0, 0, "");
        unity.SetRepeatingNotification(3, 60000, "Three", "c", "c", 3600000, 0, 0, 1, "", "", 0, "");
        // Cancelling id 1 before its alarm fires must remove the alarm as well, so only ids 2 and
        // 3 are shown.
        unity.CancelNotification(1);
        fireArmed();
        assertNull(shown.getNotification(1));
        assertNotNull(shown.getNotification(2));
        assertNotNull(shown.getNotification(3));

        // CancelAll clears both the shown notifications and the pending alarms, including the
        // repeating one that was re-armed after it fired.
        unity.CancelAll();
        assertEquals(0, shown.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void repeatingOneIsReArmedAfterItFires() {
        // The first firing is due after 1000 ms and then repeats every 3600000 ms, one hour.
        unity.SetRepeatingNotification(5, 1000, "Energy", "full", "full", 3600000, 1, 1, 1, "", "#00FF00", 300, "");
        fireArmed();
        assertNotNull(shown.getNotification(5));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // After firing, the next alarm is one interval from now, within 5 s.
        assertEquals(3600000, next.triggerAtTime - System.currentTimeMillis(), 5000);

        // Dismissing the shown notification leaves its alarm in place, so the next firing posts it
        // again.
        unity.getSystemService(NotificationManager.class).cancel(5);   // the player swipes it away
        fireArmed();
        assertNotNull(shown.getNotification(5));
    }
}
