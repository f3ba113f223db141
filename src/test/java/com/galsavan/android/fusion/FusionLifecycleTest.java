/*
 * Installs a recording IActivityCallback after the game has started, drives each FusionSDK
 * lifecycle method in turn, and checks that the callback saw them all in the same order. The
 * onCreate that happened before the callback was set is delivered later. onDestroy also closes the
 * login dialog the platform opened.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.zenretor.sjsyTW.google.MainActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FusionSDK's lifecycle calls reach the game's IActivityCallback and, through the native bridge, the platform. */
@RunWith(AppRunner.class)
public class FusionLifecycleTest {

    @Test
    public void lifecycleReachesBothDelegates() throws Exception {
        AppHarness h = new AppHarness();
        MainActivity game = h.startGame();
        List<String> seen = new ArrayList<>();
        FusionSDK sdk = FusionSDK.getInstance();
        sdk.setActivityCallback((IActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityCallback.class}, (p, m, a) -> seen.add(m.getName()) ? null : null));
        assertTrue(h.awaitUnity("JD_ON_RESULT", 30000));
        assertTrue(seen.contains("onCreate")); // the create it missed is replayed once Fusion is ready

        // Cleared so the replayed onCreate stays out of the ordered list compared at the end.
        seen.clear();
        sdk.onPause(game);
        sdk.onStop(game);
        sdk.onRestart(game);
        sdk.onStart(game);
        sdk.onResume(game);
        sdk.onNewIntent(game, new Intent());
        sdk.onConfigurationChanged(game, new Configuration());
        sdk.onActivityResult(game, 1, 0, null);
        sdk.onRequestPermissionsResult(game, 2, new String[0], new int[0]);
        sdk.onBackPressed(game);
        h.call("JD_Login");
        // The login dialog must be open before onDestroy; only then does the empty check below
        // show that onDestroy closed it.
        assertTrue(h.idleUntil(() -> h.showingDialogs().size() == 1, 5000));
        sdk.onDestroy(game); // the platform closes its dialogs with the activity
        assertTrue(h.showingDialogs().isEmpty());
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onRequestPermissionsResult", "onBackPressed", "onDestroy"), seen);
    }
}
