/*
 * Follows the stat reports the server receives during one session. Start and login produce a
 * stat/start report with type 0 and appid 1001. Publishing event 130818 adds a second stat/start
 * report with type 1. JD_SubmitExtraData adds a stat/role record keyed by the logged-in user id.
 * Each step waits for the server's stats list to reach the next size, so the reports are checked
 * by position.
 */
package com.galsavan.android.stat;

import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.fusion.network.GameSteps;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import static org.junit.Assert.*;

/** The device report on 65281 and 130818 (stat/start), role data on submitExtraData (stat/role). */
@RunWith(AppRunner.class)
public class StatReporterTest {

    @Test
    public void deviceAndRoleDataReachTheServer() throws Exception {
        AppHarness h = new AppHarness();
        GameSteps.start(h);
        JSONObject auth = GameSteps.login(h);
        // Index 0 is the first report the server recorded, which by now must be the device start
        // report.
        Map<String, String> start = h.server().stats().get(0);
        assertEquals("stat/start 0 1001", start.get("path") + " " + start.get("type") + " " + start.get("appid"));
        assertFalse(start.get("model").isEmpty() || start.get("installationid").isEmpty());
        assertTrue(Integer.parseInt(start.get("width")) > 0);

        EventPublisher.getInstance().publish(130818, "");   // LazyDevice learnt the MIIT ids
        // Waiting for exactly two entries makes sure the event caused one more report, not
        // several.
        assertTrue(h.idleUntil(() -> h.server().stats().size() == 2, 20000));
        assertEquals("1", h.server().stats().get(1).get("type"));

        // Argument positions map to fields as 0 datatype, 1 roleid, 2 rolename, 3 rolelevel, 4
        // rolecreatetime, 5 serverid, 6 servername, 9 rolesociaty; the asserts below don't read 7
        // and 8.
        h.call("JD_SubmitExtraData", "2", "r1", "Rolf", "3", "1700000000", "7", "S7", "1", "Z1", "guild");
        assertTrue(h.idleUntil(() -> h.server().stats().size() == 3, 20000));
        Map<String, String> role = h.server().stats().get(2);
        assertEquals("stat/role", role.get("path"));
        assertEquals(auth.getString("userID"), role.get("uid"));
        assertEquals("2 r1 Rolf 3 7 S7 guild 1700000000", role.get("datatype") + " " + role.get("roleid") + " "
                + role.get("rolename") + " " + role.get("rolelevel") + " " + role.get("serverid") + " "
                + role.get("servername") + " " + role.get("rolesociaty") + " " + role.get("rolecreatetime"));
    }
}
