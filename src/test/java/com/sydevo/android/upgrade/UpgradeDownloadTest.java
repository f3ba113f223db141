/*
 * Runs the whole upgrade path against the harness server. A package with a higher version code is
 * offered, and the test idles until an ACTION_VIEW intent has been started. It then checks the
 * upgrade dialog's label, that init is still held back, the single download request and the bytes
 * written to disk. Last, it checks the installer intent's type, its content URI, its read grant
 * and the stream behind that URI. The static install helper is shared with the pause/resume test.
 */
package com.sydevo.android.upgrade;

import android.content.Intent;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A newer package opens the upgrade screen, is downloaded, verified and handed to the installer. */
@RunWith(AppRunner.class)
public class UpgradeDownloadTest {
    @Test
    public void newerPackageIsDownloadedVerifiedAndInstalled() throws Exception {
        AppHarness h = new AppHarness();
        byte[] apk = new byte[40000];
        // The content comes from a seeded random source, so a truncated or corrupted download
        // always fails the byte comparisons.
        new Random(2).nextBytes(apk);
        h.server().setUpgradePackage(apk, 2, "Version 2.0");
        h.startGame();
        assertTrue(h.idleUntil(() -> install(h) != null, 120000));

        // the forced upgrade screen shows the server's label; init waits for the new package
        assertTrue(h.showingDialogs().stream().anyMatch(
                d -> d instanceof UpgradeDialog && AppHarness.describeDialog(d).contains("\"Version 2.0\"")));
        // The upgrade is forced, so init must not report its result while the installer is
        // pending.
        assertFalse(h.unityMessages().toString().contains("JD_ON_RESULT"));
        // Exactly one download request was made, and it is recorded with an empty range entry, so
        // the package was fetched once from its start.
        assertEquals(Collections.singletonList(""), h.server().downloadRanges());
        File file = new File(h.app().getExternalFilesDir(null), "downloads/upgrade-2.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // the installer gets the package through the app's FileProvider
        Intent intent = install(h);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI's path is the provider's external_files root followed by the file's path under
        // the app's external files directory.
        assertEquals("content://" + h.app().getPackageName() + ".provider/external_files/downloads/upgrade-2.apk",
                intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // (left open: closing a ParcelFileDescriptor under Java 17 needs --add-opens java.base/java.io)
        InputStream in = h.app().getContentResolver().openInputStream(intent.getData());
        assertArrayEquals(apk, in.readAllBytes());
    }

    /**
     * Returns the first started intent whose action is ACTION_VIEW, which is how the installer is
     * launched. It returns null until one exists, so it also serves as the idle condition.
     */
    static Intent install(AppHarness h) {
        for (AppHarness.Started s : h.started()) {
            if (Intent.ACTION_VIEW.equals(s.intent.getAction())) return s.intent;
        }
        return null;
    }
}
