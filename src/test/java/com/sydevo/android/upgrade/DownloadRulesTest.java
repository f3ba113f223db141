/*
 * Runs DownloadManager, through UpgradeDialog and directly, against the test server's upgrade
 * package. It checks a size that disagrees with the file, a whole-file hash mismatch, an HTTP
 * error, a file already fully downloaded and a file corrupted on disk. DownloadInfo carries the
 * URL, size, whole-file hash and the MD5 of the first and last 4096 bytes. The server records each
 * request's range, and the tests count those entries to tell a fresh fetch from none.
 */
package com.sydevo.android.upgrade;

import android.app.Activity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Errors on the upgrade screen and the download rules: wrong size from the server, restart of a verified or corrupted download. */
@RunWith(AppRunner.class)
public class DownloadRulesTest {
    private final AppHarness h = new AppHarness();
    /**
     * Shared by both tests and refilled from a fixed seed at the start of each, so the server's
     * content and the expected hashes come from the same bytes.
     */
    private final byte[] apk = new byte[20000];

    /**
     * The head and tail hashes always come from apk, so they match whenever the server holds apk;
     * only the size and the whole-file hash vary between cases.
     */
    private DownloadInfo info(String file, long size, String hash) throws Exception {
        return new DownloadInfo(StandInServer.BASE + "/fusion/download/" + file, "new", size, hash,
                md5(apk, 0, 4096), md5(apk, apk.length - 4096, 4096));
    }

    private static String md5(byte[] b, int off, int len) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(b, off, len);
        return String.format("%032x", new BigInteger(1, md.digest()));
    }

    private File downloaded(String name) {
        // The path where a finished download is expected under the app's external files directory;
        // used to check its length and content.
        return new File(h.app().getExternalFilesDir(null), "downloads/" + name);
    }

    private boolean shows(UpgradeDialog d, String text) {
        return AppHarness.describeDialog(d).contains(text);
    }

    @Test
    public void errorsShowTheMessageAndOfferResume() throws Exception {
        new Random(5).nextBytes(apk);
        h.server().setUpgradePackage(apk, 2, "new");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        int before = h.server().downloadRanges().size();

        // the server's file is not the size it announced: refused; resume tries again
        UpgradeDialog d = new UpgradeDialog(a, info("upgrade-2.apk", apk.length + 1, md5(apk, 0, apk.length)));
        d.show();
        assertTrue(h.idleUntil(() -> shows(d, "文件大小不匹配"), 30000));
        assertTrue(h.tap("Resume"));
        // before + 2 counts one request for the first attempt and one for the resume, and the same
        // message must show again.
        assertTrue(h.idleUntil(() -> h.server().downloadRanges().size() == before + 2 && shows(d, "文件大小不匹配"), 30000));

        // whole-file hash mismatch: the file is reset to empty
        h.server().setUpgradePackage(apk, 3, "new");
        // The expected hash is taken over a one-byte array, so it cannot match the 20000-byte
        // download.
        UpgradeDialog bad = new UpgradeDialog(a, info("upgrade-3.apk", apk.length, md5(new byte[1], 0, 1)));
        bad.show();
        assertTrue(h.idleUntil(() -> shows(bad, "校验失败"), 30000));
        // After the hash check fails, the file is truncated to zero bytes rather than kept.
        assertEquals(0, downloaded("upgrade-3.apk").length());
        assertTrue(h.tap("Resume"));

        // HTTP error
        UpgradeDialog missing = new UpgradeDialog(a, info("none.apk", apk.length, md5(apk, 0, apk.length)));
        missing.show();
        assertTrue(h.idleUntil(() -> shows(missing, "下载错误"), 30000));
        assertTrue(h.tap("Resume"));

        ToggleIconView icon = new ToggleIconView(a); // the icon shows the state it is given
        icon.setState(1);
        // Setting the same state twice must not toggle it, so the description still reads Pause.
        icon.setState(1);
        assertEquals("Pause", icon.getContentDescription());
    }

    @Test
    public void verifiedDownloadCompletesAtOnceAndCorruptedOneIsFetchedAgain() throws Exception {
        new Random(6).nextBytes(apk);
        h.server().setUpgradePackage(apk, 4, "new");
        DownloadInfo info = info("upgrade-4.apk", apk.length, md5(apk, 0, apk.length));
        // Collects "completed" or the error message from each manager, in call order.
        List<String> calls = new ArrayList<>();
        int before = h.server().downloadRanges().size();

        DownloadController first = start(info, calls);
        assertTrue(calls.toString(), h.idleUntil(() -> calls.size() == 1, 30000));
        first.resume(); // a finished download is no longer running: resume checks it again
        assertTrue(calls.toString(), h.idleUntil(() -> calls.size() == 2, 30000));
        start(info, calls); // already verified: no request
        assertTrue(calls.toString(), h.idleUntil(() -> calls.size() == 3, 30000));
        // Of the three runs only the first reached the server; the resume and the second manager
        // found the file already verified.
        assertEquals(before + 1, h.server().downloadRanges().size());

        // Flips one bit at byte 10000, which lies between the head (bytes 0–4095) and the tail
        // (bytes 15904–19999). The size and both partial hashes stay right, so only the whole-file
        // hash can catch it.
        try (RandomAccessFile f = new RandomAccessFile(downloaded("upgrade-4.apk"), "rw")) {
            f.seek(apk.length / 2);
            f.write(apk[apk.length / 2] ^ 1);
        }
        start(info, calls); // the whole-file hash fails: fetched again from the start
        assertTrue(calls.toString(), h.idleUntil(() -> calls.size() == 4, 30000));
        assertEquals(Arrays.asList("completed", "completed", "completed", "completed"), calls);
        List<String> ranges = h.server().downloadRanges();
        // Two requests in all, both recorded with an empty range, so the refetch started from byte
        // 0 instead of resuming.
        assertEquals(Arrays.asList("", ""), ranges.subList(before, ranges.size()));
        assertArrayEquals(apk, Files.readAllBytes(downloaded("upgrade-4.apk").toPath()));
    }

    /**
     * Builds a fresh DownloadManager whose callback records "completed" or the error text and
     * ignores progress, then gives it info and starts it.
     */
    private static DownloadController start(DownloadInfo info, List<String> calls) {
        DownloadController c = new DownloadManager(new DownloadCallback() {
            @Override public void onProgress(int progress) { }
            @Override public void onError(String message) { calls.add(message); }
            @Override public void onCompleted() { calls.add("completed"); }
        });
        c.applyTask(info);
        c.start();
        return c;
    }
}
