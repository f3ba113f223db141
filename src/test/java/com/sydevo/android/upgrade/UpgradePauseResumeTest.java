/*
 * Throttles the harness server so the package takes about three seconds. The test waits until the
 * first KiB on disk matches, then taps Pause and confirms nothing completes within four seconds.
 * It then taps Resume and checks that the second request asked for a tail starting strictly inside
 * the file, and that the finished file equals the package.
 */
package com.sydevo.android.upgrade;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pause on the upgrade screen stops the transfer; resume continues with a range request and verifies the whole file. */
@RunWith(AppRunner.class)
public class UpgradePauseResumeTest {
    @Test
    public void resumeAfterPauseContinuesFromTheStoredSize() throws Exception {
        AppHarness h = new AppHarness();
        byte[] apk = new byte[96 * 1024];
        new Random(3).nextBytes(apk);
        h.server().setUpgradePackage(apk, 2, "Version 2.0");
        h.server().setDownloadChunkDelay(30); // about 3 s for the whole package
        File file = new File(h.app().getExternalFilesDir(null), "downloads/upgrade-2.apk");
        h.startGame();
        // Waiting for matching bytes rather than for the file to exist ensures data has arrived,
        // so the resumed request must start past zero.
        assertTrue(h.idleUntil(() -> firstKiBWritten(file, apk), 120000));

        assertTrue(h.tap("Pause"));
        // paused: the rest (about 3 s at this rate) does not arrive, nothing is installed
        assertFalse(h.idleUntil(() -> UpgradeDownloadTest.install(h) != null, 4000));
        // The partial file is kept across the pause; it is not complete and it is not deleted.
        assertFalse(Arrays.equals(apk, Files.readAllBytes(file.toPath())));

        assertTrue(h.tap("Resume"));
        assertTrue(h.idleUntil(() -> UpgradeDownloadTest.install(h) != null, 60000));
        List<String> ranges = h.server().downloadRanges();
        assertEquals(2, ranges.size());
        assertEquals("", ranges.get(0));
        // Extracts N from a header of the form bytes=N-; for example bytes=20480- gives 20480.
        long from = Long.parseLong(ranges.get(1).replaceAll("^bytes=(\\d+)-$", "$1"));
        assertTrue(ranges.get(1), from > 0 && from < apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * True once the file holds at least 1024 bytes equal to the package's first 1024. A missing or
     * shorter file makes the open or readFully throw, and that counts as false.
     */
    private static boolean firstKiBWritten(File file, byte[] apk) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[1024];
            f.readFully(b);
            return Arrays.equals(b, Arrays.copyOf(apk, 1024));
        } catch (IOException e) {
            return false;
        }
    }
}
