/*
 * Starts the game, waits for init, logs in as guest, then switches login and expects a logout
 * message in Unity. The back key after that exits: role data of type 5 reaches the server, the
 * activity finishes and the process is killed.
 */
package com.zenretor.sjsyTW.google;

import android.view.KeyEvent;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** JD_SwitchLogin logs out; the back key exits the game (601: role data type 5, finished). */
@RunWith(AppRunner.class)
public class GameBackKeyTest {

    @Test
    public void switchLoginThenBackKey() throws Exception {
        AppHarness h = new AppHarness();
        MainActivity game = h.startGame();
        assertTrue(h.awaitUnity("JD_ON_RESULT", 20000));
        h.call("JD_Login");
        // tap returns false until a Guest control is shown, so the idle loop keeps retrying until
        // the login screen appears.
        assertTrue(h.idleUntil(() -> h.tap("Guest"), 10000));
        assertTrue(h.awaitUnity("JD_ON_AUTH_RESULT", 20000));

        h.call("JD_SwitchLogin");
        assertTrue(h.awaitUnity("JD_ON_LOGOUT|{}", 10000));

        // Only a key-down event is dispatched, and that alone must start the exit.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(h.idleUntil(() -> GameCallsTest.role(h, "5") != null && game.isFinishing() && h.processKilled(), 10000));
    }
}
