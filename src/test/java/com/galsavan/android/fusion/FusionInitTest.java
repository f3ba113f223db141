/*
 * Runs the whole game start with a corrupt stored ids file. Init must reach Unity, rewrite the
 * file, start AssistActivity once and report stat/start to the server. A second JD_Init must
 * resend the result without starting another activity. A later IMSI read must not return the new
 * SIM's raw value, and must give the same value on each call. A MIIT id request must reach its
 * listener.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galsavan.android.common.MiitHelper;
import com.galsavan.android.fusion.options.AssistActivity;
import com.galsavan.android.utils.LazyDevice;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * JD_Init runs the permission check and the event chain until the game gets JD_ON_RESULT; a later JD_Init replays it.
 * A stored ids file that cannot be read is written anew; device values looked up later keep the stored (encrypted) form;
 * a later MIIT id look-up is answered.
 */
@RunWith(AppRunner.class)
public class FusionInitTest {

    static final String RESULT = "JD_ON_RESULT|{\"zone\":1,\"desc\":\"S1\"}";

    @Test
    public void initReachesTheGameAndIsReplayed() throws Exception {
        AppHarness h = new AppHarness();
        // The file sits in fusion/files beside the app's files directory, and must exist before
        // startGame so init reads it.
        File ids = new File(h.app().getFilesDir().getParent(), "fusion/files/token_ids_os_");
        ids.getParentFile().mkdirs();
        Files.write(ids.toPath(), "0a1b2c3d".getBytes());                  // a stored ids file cut short
        h.startGame();
        assertTrue(h.awaitUnity(RESULT, 30000));
        assertNotEquals("0a1b2c3d", new String(Files.readAllBytes(ids.toPath())));
        assertEquals(AssistActivity.class, h.started().get(0).launched.getClass());
        assertTrue(h.idleUntil(() -> h.server().stats().stream().anyMatch(s -> "stat/start".equals(s.get("path"))), 10000));

        // Counted, not merely checked for presence, because the first result is already in the
        // list.
        long before = h.unityMessages().stream().filter(m -> m.contains(RESULT)).count();
        h.call("JD_Init");
        h.settle();
        assertTrue(h.unityMessages().stream().filter(m -> m.contains(RESULT)).count() > before);
        // Still one started activity, so the replay doesn't rerun the permission check.
        assertEquals(1, h.started().size());

        TelephonyManager phone = (TelephonyManager) h.game().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("466920123456789");              // a SIM put in after the start
        Object imsi = h.callClass(LazyDevice.class.getName(), "getIMSI", List.of());
        // Differs from the raw subscriber id and repeats on a second read, so the value comes from
        // what was stored, not from the phone.
        assertNotEquals("466920123456789", imsi);
        assertEquals(imsi, h.callClass(LazyDevice.class.getName(), "getIMSI", List.of()));

        h.callClass(MiitHelper.class.getName(), "getDeviceIds", List.of());
        assertTrue(h.idleUntil(() -> h.events().contains("listener: AppIdsUpdater.OnIdsAvalid(unknown, unknown, unknown)"), 5000));
    }
}
