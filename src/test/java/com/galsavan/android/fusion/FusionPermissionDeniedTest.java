/*
 * Denies READ_PHONE_STATE after the game starts and waits for AssistActivity to come to the front.
 * It checks that AssistActivity asked for exactly that permission, then answers the request with a
 * denial. Init must still report JD_ON_RESULT to the game.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.galsavan.android.fusion.options.AssistActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** AssistActivity asks for a missing permission, and init goes on when the player denies it. */
@RunWith(AppRunner.class)
public class FusionPermissionDeniedTest {

    @Test
    public void initGoesOnWhenPermissionIsDenied() {
        AppHarness h = new AppHarness();
        h.startGame();
        shadowOf(h.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(h.idleUntil(() -> h.front() instanceof AssistActivity, 5000));
        Activity assist = h.front();
        ShadowActivity.PermissionsRequest asked = shadowOf(assist).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // The request code and permissions are passed back unchanged so AssistActivity can match
        // the reply to its own request.
        assist.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(h.awaitUnity("JD_ON_RESULT", 30000));
    }
}
