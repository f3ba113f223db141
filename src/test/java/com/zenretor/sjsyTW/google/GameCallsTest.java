/*
 * Walks one session through MainActivity's JD_ calls as Unity issues them through the harness. It
 * covers init, the channel and app ids from the bundled fusion_config.json, guest login, role
 * submission, event reporting, a purchase, two web pages, push setup, logout and exit. Results are
 * read from messages sent to Unity, from what the harness server recorded, and from the front
 * activity. The static helpers last and role are shared with GameBackKeyTest.
 */
package com.zenretor.sjsyTW.google;

import android.app.Activity;

import com.tencent.android.tpush.XGPushConfig;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The game's JD_ calls on MainActivity, made as Unity makes them, and what reaches Unity. */
@RunWith(AppRunner.class)
public class GameCallsTest {

    @Test
    public void initLoginSubmitPayUserCentreLogoutExit() throws Exception {
        AppHarness h = new AppHarness();
        h.startGame();
        // The init result must carry a JSON object payload after the event name.
        assertTrue(h.awaitUnity("JD_ON_RESULT|{", 20000));
        JSONObject cfg = new JSONObject(new String(h.app().getAssets().open("fusion_config.json").readAllBytes()))
                .getJSONObject("parameters");
        assertEquals(cfg.getInt("fusion_channel"), h.call("JD_GetChannel"));
        assertEquals(cfg.getInt("fusion_app_id"), h.call("JD_GetAppID"));
        assertEquals(0, h.call("JD_GetSubID"));

        h.call("JD_Login");
        assertTrue(h.idleUntil(() -> h.tap("Guest"), 10000));
        assertTrue(h.awaitUnity("JD_ON_AUTH_RESULT", 20000));
        assertTrue(h.unityMessages().contains("Main.ReceiveSDKJson(JD_ON_LOGIN_RESULT|{\"data\":\"success\"})"));
        JSONObject auth = new JSONObject(last(h.unityMessages(), "JD_ON_AUTH_RESULT|"));
        String uKey = auth.getString("userID");
        assertTrue(auth.getBoolean("suc") && !auth.getString("token").isEmpty() && !auth.getBoolean("switch"));
        // One user key fills userID, sdkUserID, userName and sdkUserName, so concatenating three
        // of them checks all of them in one assertion.
        assertEquals(uKey + uKey + uKey, auth.getString("sdkUserID") + auth.getString("userName") + auth.getString("sdkUserName"));
        // sandBox is true exactly when the ulu_env string resource is 1.
        assertEquals("1".equals(h.app().getString(R.string.ulu_env)), auth.getBoolean("sandBox"));

        // The first argument is the data type 2, and role(h, "2") finds it among the server's
        // stat/role records. It is followed by role id, name, level and creation time, then
        // server, zone and guild fields.
        h.call("JD_SubmitExtraData", "2", "r1", "Hero", "7", "1700000000", "s1", "Server1", "z1", "Zone1", "Guild");
        assertTrue(h.idleUntil(() -> role(h, "2") != null, 10000));
        assertEquals("r1/Hero/7/1700000000", role(h, "2").get("roleid") + "/" + role(h, "2").get("rolename") + "/"
                + role(h, "2").get("rolelevel") + "/" + role(h, "2").get("rolecreatetime"));

        h.call("JD_AFReport", "level_up", "r1", "Hero", "s1", "Server1", "8");
        assertTrue(h.idleUntil(() -> h.server().events().stream().anyMatch(e -> e.contains("\"level_up\"") && e.contains("\"r1\"")), 10000));
        // These two events are reported before any role exists, and they must already be on the
        // server.
        for (String early : new String[] {"loading_start", "sdk_init_success"}) {   // JD_AFReport without a role
            assertTrue(early, h.server().events().stream().anyMatch(e -> e.contains("\"" + early + "\"")));
        }

        h.call("JD_Pay", "p1", "Gem", "60 gems", "600", "60", "Gem", "s1", "Server1", "r1", "Hero", "7", "0", "a", "cb-9", "");
        // Waits until the billing library's activity has finished; settle then drains the
        // harness's pending work before the orders are read.
        assertTrue(h.idleUntil(() -> h.events().stream().anyMatch(e -> e.startsWith("finished: com.android.billingclient")), 20000));
        h.settle();
        Map<String, String> order = h.server().fusionOrders().get(0);
        // The order records the product, price, callback extension and role id from the JD_Pay
        // arguments: p1, 600, cb-9 and r1.
        assertEquals("p1/600/cb-9/r1", order.get("productid") + "/" + order.get("price") + "/" + order.get("extension") + "/" + order.get("roleid"));
        assertEquals("UNPAID", h.server().orders().get(0).status);
        assertFalse(h.unityMessages().toString().contains("JD_ON_PAY_RESULT"));

        for (String[] page : new String[][] {{"JD_OpenUserCenter", "usercenter"}, {"JD_OpenCustomerService", "customerservice"}}) {
            h.call(page[0]);
            // Each page's URL must name the page and carry the submitted role id r1.
            assertTrue(page[1], h.idleUntil(() -> url(h.front()).contains(page[1]) && url(h.front()).contains("roleId=r1"), 10000));
            assertTrue(h.tap("Close"));
            assertTrue(h.idleUntil(() -> h.front() == h.game(), 5000));
        }

        h.call("XG_Init", "2100000001", "access-key", "acct-1");
        // The access id string passed to XG_Init is stored as a long.
        assertEquals(2100000001L, XGPushConfig.getAccessId(h.app()));
        assertEquals("access-key", XGPushConfig.getAccessKey(h.app()));

        h.call("JD_Logout");
        assertTrue(h.awaitUnity("JD_ON_LOGOUT|{}", 10000));

        MainActivity game = h.game();
        h.call("JD_Exit");
        // Exit sends role data of type 5, finishes the activity and kills the process.
        assertTrue(h.idleUntil(() -> role(h, "5") != null && game.isFinishing() && h.processKilled(), 10000));
        // The exit report carries the last submitted role id.
        assertEquals("r1", role(h, "5").get("roleid"));
    }

    /**
     * Returns the payload of the last Unity message for the event, without the
     * Main.ReceiveSDKJson( prefix, the event and the trailing parenthesis. For example, a message
     * ending JD_ON_AUTH_RESULT|{...}) gives {...}. It throws NullPointerException when no message
     * matched.
     */
    static String last(List<String> messages, String event) {
        String found = null;
        for (String m : messages) if (m.startsWith("Main.ReceiveSDKJson(" + event)) found = m;
        return found.substring(("Main.ReceiveSDKJson(" + event).length(), found.length() - 1);
    }

    /** The role data the stand-in Fusion server received with this data type, or null. */
    static Map<String, String> role(AppHarness h, String type) {
        for (Map<String, String> s : h.server().stats()) {
            // The first record with the path stat/role and this data type wins.
            if ("stat/role".equals(s.get("path")) && type.equals(s.get("datatype"))) return s;
        }
        return null;
    }

    private static String url(Activity a) {
        // A null activity or a missing url extra gives an empty string, so the contains checks
        // inside the idle loop never throw.
        String url = a == null ? null : a.getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }
}
