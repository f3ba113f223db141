/*
 * Sends two tracking events through JD_AFReport, one with role fields and one with nulls, and
 * reads them back from the bodies the server recorded. Each body is parsed as JSON and matched by
 * eventName. The test checks the game id, the role fields in order, that a call without a role
 * sends no roleId, and that startup itself reported sdk_init_success and loading_start.
 */
package com.mitetor;

import static org.junit.Assert.*;

import harness.AppHarness;
import harness.AppRunner;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JD_AFReport (with a role, without one, and MainActivity's own calls) → event/track. */
@RunWith(AppRunner.class)
public class UluTrackEventTest {
    @Test
    public void eventsReachTheServer() throws Exception {
        AppHarness h = Ulu.start();
        h.call("JD_AFReport", "level_up", "r1", "Hero", "s1", "S1", "5");
        h.call("JD_AFReport", "tutorial", null, null, null, null, null);
        assertTrue(h.idleUntil(() -> event(h, "tutorial") != null && event(h, "level_up") != null, 10000));
        JSONObject role = event(h, "level_up");
        assertEquals("sjsytw", role.getString("gameId"));
        assertEquals("r1|Hero|s1|S1|{}", role.getString("roleId") + "|" + role.getString("roleName") + "|"
                + role.getString("serverId") + "|" + role.getString("serverName") + "|" + role.getString("eventValue"));
        JSONObject none = event(h, "tutorial");
        assertFalse(none.has("roleId"));
        assertEquals("{}", none.getString("eventValue"));
        assertNotNull(event(h, "sdk_init_success"));
        assertNotNull(event(h, "loading_start"));
    }

    /**
     * Returns the first recorded body whose eventName matches, or null while it has not arrived
     * yet, which lets idleUntil poll it. A body that is not JSON fails the test instead of being
     * skipped.
     */
    private static JSONObject event(AppHarness h, String name) {
        try {
            for (String e : h.server().events()) {
                JSONObject json = new JSONObject(e);
                if (name.equals(json.optString("eventName"))) return json;
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
