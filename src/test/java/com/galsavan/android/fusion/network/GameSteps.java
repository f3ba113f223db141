/*
 * Shared steps for tests that start the game and log in. start waits for init. login opens the
 * dialog, taps Guest and returns the newest auth result. unity parses the JSON part of each Unity
 * message carrying a given key.
 */
package com.galsavan.android.fusion.network;

import harness.AppHarness;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Steps the Fusion network tests share: start the game and log in as a guest; read what reached Unity. */
public final class GameSteps {

    /** Starts the game and waits for init to report. */
    public static void start(AppHarness h) {
        h.startGame();
        assertTrue("init", h.awaitUnity("JD_ON_RESULT", 60000));
    }

    /** Logs in as a guest and returns the JD_ON_AUTH_RESULT data. */
    public static JSONObject login(AppHarness h) throws Exception {
        h.call("JD_Login");
        assertTrue("login dialog", h.idleUntil(() -> h.tap("Guest"), 20000));
        assertTrue("auth", h.awaitUnity("JD_ON_AUTH_RESULT", 20000));
        List<JSONObject> auth = unity(h, "JD_ON_AUTH_RESULT");
        // The last entry, so after repeated logins the newest result is returned.
        return auth.get(auth.size() - 1);
    }

    /** The JSON of every message with this key that reached Unity, oldest first. */
    public static List<JSONObject> unity(AppHarness h, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String m : h.unityMessages()) {
            int at = m.indexOf(key + "|");
            // Takes the text after "key|" up to the final character, e.g.
            // "Main.ReceiveSDKJson(JD_ON_RESULT|{...})" gives "{...}"; a payload that isn't an
            // object makes JSONObject throw.
            if (at >= 0) list.add(new JSONObject(m.substring(at + key.length() + 1, m.length() - 1)));
        }
        return list;
    }
}
