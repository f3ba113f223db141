/*
 * Runs one game session end to end through the real MainActivity: it waits for the init result,
 * logs in as a guest, pays, and opens and closes the forum window. A listener collects pay codes,
 * and the harness records started activities and Unity messages. The fusion-jni log tag is
 * searched for the call that a closed window produces. A final count after settle checks that none
 * of the later steps ran init again.
 */
package com.galsavan.android.universal.connector;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.zaldevel.snipe.CenterActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity's lifecycle reaches the platform only through libfusion-jni and its one
 * ActivityBridgeConnector: onCreate → init (JD_ON_RESULT), onActivityResult → ULUOnActivityResult
 * (the store's answer ends the pay), and a closed web window → FusionSDK.f (logged).
 */
@RunWith(AppRunner.class)
public class ActivityBridgeConnectorTest {

    /**
     * Counts Unity messages that contain text anywhere, so either a tag or part of its payload can
     * be matched.
     */
    private static long count(AppHarness h, String text) {
        return h.unityMessages().stream().filter(m -> m.contains(text)).count();
    }

    @Test
    public void gameLifecycleReachesThePlatformThroughTheNativeConnector() throws Exception {
        AppHarness h = new AppHarness();
        List<String> pays = new ArrayList<>();
        h.startGame();
        assertTrue("init answered", h.idleUntil(() -> count(h, "JD_ON_RESULT") > 0, 30000));

        // The listener is set only after init, and only onPayResponse records anything, so the
        // list holds just the pay's result as "code message".
        FusionSDK.getInstance().setSDKListener(new IFusionSDKListener() {
            public void onAuthResponse(FusionToken token) { }
            public void onExitResponse(int code, String message) { }
            public void onInitResponse(int code, InitResponse response) { }
            public void onLoginResponse(int code, String message) { }
            public void onLogoutResponse(int code, String message) { }
            public void onPayResponse(int code, String message) { pays.add(code + " " + message); }
            public void onSwitchAccount() { }
        });
        h.call("JD_Login");
        // idleUntil keeps retrying the tap until a Guest button exists, since the login dialog
        // appears asynchronously.
        assertTrue(h.idleUntil(() -> h.tap("Guest"), 20000));
        assertTrue(h.awaitUnity("JD_ON_AUTH_RESULT", 30000));
        h.call("JD_Pay", "p1", "Gem", "desc", "600", "60", "Gem", "1", "S1", "r1", "Hero", "10", "0", "1", "cb", "");
        assertTrue("the store's answer came back", h.idleUntil(() -> !pays.isEmpty(), 30000));
        // Only the code prefix is checked; the whole list is the failure message to aid diagnosis.
        assertTrue(pays.toString(), pays.get(0).startsWith("11 "));
        // The store was reached through an activity started for result with request code 10001.
        assertTrue(h.started().stream().anyMatch(s -> s.requestCode == 10001));

        FusionSDK.getInstance().openForum(h.game());
        assertTrue(h.idleUntil(() -> h.front() instanceof CenterActivity, 20000));
        // Finishing the forum activity is what must produce the fusion-jni log line checked next.
        h.front().finish();
        assertTrue(h.idleUntil(() -> ShadowLog.getLogsForTag("fusion-jni").stream()
                .anyMatch(l -> l.msg.contains("f(1, 0, ")), 20000));

        h.settle();
        // Exactly one JD_ON_RESULT after everything settles means login, pay and the forum window
        // didn't start init a second time.
        assertEquals("init runs once", 1, count(h, "JD_ON_RESULT"));
    }
}
