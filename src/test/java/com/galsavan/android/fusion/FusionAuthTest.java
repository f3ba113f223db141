/*
 * Logs in as a guest through GameSteps and checks the auth result: success, a user id, and a
 * Fusion token that differs from the platform token echoed in extension. It then replays that
 * login with its token replaced. A failed auth message must reach Unity, and the stored
 * FusionToken must turn unsuccessful.
 */
package com.galsavan.android.fusion;

import com.galsavan.android.fusion.network.GameSteps;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** A platform login is traded for a Fusion token; a forged login extension is rejected. */
@RunWith(AppRunner.class)
public class FusionAuthTest {

    @Test
    public void loginIsAuthorizedAndForgedExtensionRejected() throws Exception {
        AppHarness h = new AppHarness();
        GameSteps.start(h);
        JSONObject auth = GameSteps.login(h);
        assertTrue(auth.getBoolean("suc"));
        JSONObject login = new JSONObject(auth.getString("extension"));   // the platform login, echoed
        assertFalse(auth.getString("userID").isEmpty() || login.getString("uid").isEmpty());
        assertFalse(auth.getString("token").isEmpty() || auth.getString("token").equals(login.getString("token")));

        login.put("token", "forged");
        FusionSDK.getInstance().onLoginResult(4, "success", login.toString());
        assertTrue(h.awaitUnity("JD_ON_AUTH_RESULT", 20000));
        // get(1) is the second auth message, the one answering the forged login.
        assertEquals("{\"suc\":false}", GameSteps.unity(h, "JD_ON_AUTH_RESULT").get(1).toString());
        assertFalse(FusionSDK.getInstance().getFusionToken().isSuccess());
    }
}
