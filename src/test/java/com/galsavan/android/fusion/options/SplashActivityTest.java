/*
 * Builds SplashActivity through Robolectric after granting permissions and checks that its layout
 * holds the image view found by resource name. It then waits until the harness sees a game
 * activity, and checks that the splash is finishing and that the first activity it started is
 * MainActivity.
 */
package com.galsavan.android.fusion.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.zenretor.sjsyTW.google.MainActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The splash shows fusion_activity_splash, then starts the game and closes. */
@RunWith(AppRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsThenStartsTheGame() {
        AppHarness h = new AppHarness();
        h.grantPermissions();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The id is resolved by name at run time from the app's own resources, so the test needs
        // no generated R reference.
        int id = splash.getResources().getIdentifier("image_view_fusion_splash", "id", splash.getPackageName());
        assertTrue(splash.findViewById(id) instanceof ImageView);
        assertTrue(h.idleUntil(() -> h.game() != null, 10000));
        assertTrue(splash.isFinishing());
        // started().get(0) is the first launch the harness recorded, so the splash must launch the
        // game before any other activity.
        assertEquals(MainActivity.class.getName(), h.started().get(0).intent.getComponent().getClassName());
        assertNotNull(h.game());
    }
}
