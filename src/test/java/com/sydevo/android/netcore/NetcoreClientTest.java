/*
 * Drives NetcoreClient directly against the test server, covering asynchronous POST and GET,
 * destroy and recreate, and ranged downloads reported through an ITransmissionListener. Rec
 * records every callback and, through check, notes any that run on the main looper or arrive after
 * the test released a stopped worker. A transfer is made with transmissionTask(url, {from, -1},
 * listener) and started once with startHttpTask. It finishes with onComplete unless the listener
 * refuses it or stopHttpTask stops it. The transfer tests end by asserting that Rec's list of
 * wrong calls is empty.
 */
package com.sydevo.android.netcore;

import android.os.Looper;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The netcore engine behind NetcoreClient (started by the app), against the stand-in server. */
@RunWith(AppRunner.class)
public class NetcoreClientTest {

    private static final String FUSION = StandInServer.BASE + "/fusion/";
    /**
     * The tests expect this address to fail to connect: INetcoreListener gets -1 with an empty
     * body, and a Rec's code stays at its default 0.
     */
    private static final String REFUSED = "http://127.0.0.1:1/x";

    /** Records one transfer; answers `answer` to onHttpValid/onBlock; optionally holds the worker at `holdAt` bytes. */
    static class Rec implements ITransmissionListener {
        final List<byte[]> blocks = new ArrayList<>();   // kept as given: DownloadManager writes them later
        /**
         * The running byte count. The worker writes it under the lock but reads it outside the
         * lock for the hold, and the test reads it after held fires, hence volatile.
         */
        volatile long size;
        /**
         * held opens when the worker reaches holdAt bytes, release lets it leave onBlock, and done
         * opens in onComplete.
         */
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1), done = new CountDownLatch(1);
        final List<String> wrong = new ArrayList<>();
        final int answer;
        final long holdAt;
        /**
         * Set by the test just before release, so every callback after that point is counted in
         * afterRelease.
         */
        volatile boolean released;
        int code, afterRelease;
        /**
         * total -2 and first/end -1 mean that no callback has set the value yet.
         */
        long total = -2, first = -1, end = -1;
        Boolean error;

        Rec(int answer, long holdAt) {
            this.answer = answer;
            this.holdAt = holdAt;
        }

        /**
         * Flags any callback on the main looper, where the test itself runs, and counts those
         * arriving once released is set.
         */
        private void check() {
            if (Looper.myLooper() == Looper.getMainLooper()) {   // the thread that started the task
                wrong.add("callback on " + Thread.currentThread().getName());
            }
            if (released) afterRelease++;
        }

        @Override
        public synchronized int onHttpValid(int responseCode, long size) {
            check();
            code = responseCode;
            total = size;
            return answer;
        }

        @Override
        public int onBlock(long offsetFrom, byte[] buffer, int size) {
            synchronized (this) {
                check();
                if (first < 0) first = offsetFrom;
                // Each block must start where the last one ended, fill its array exactly and, when
                // answer is positive, be no larger than answer. For example, with first = 0 and
                // 4096 bytes seen, the next block must start at 4096.
                if (offsetFrom != first + this.size || buffer.length != size || (answer > 0 && size > answer)) {
                    wrong.add("block " + offsetFrom + "+" + size + " in " + buffer.length);
                }
                blocks.add(buffer);
                this.size += size;
            }
            // The wait happens outside the lock, so onComplete and other synchronized callbacks on
            // this Rec are not blocked by it. It is also bounded at ten seconds, so a missed
            // release cannot park the worker for good.
            if (holdAt > 0 && this.size >= holdAt) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return answer;
        }

        @Override
        public synchronized void onComplete(long totalSize, boolean failed) {
            check();
            end = totalSize;
            error = failed;
            done.countDown();
        }
    }

    /**
     * Starts a transfer from byte from to the end of the resource, and checks that a second start
     * of the same id is refused.
     */
    private static Rec run(String url, long from, Rec rec) {
        NetcoreClient client = NetcoreClient.getInstance();
        int id = client.transmissionTask(url, new long[] {from, -1}, rec);
        assertTrue(id > 0);
        assertTrue(client.startHttpTask(id));
        assertFalse("a task starts once", client.startHttpTask(id));
        return rec;
    }

    @Test
    public void asyncPostHandsCodeAndBodyToTheMainThread() {
        AppHarness h = new AppHarness();
        List<String> got = new ArrayList<>();
        INetcoreListener listener = (code, text) ->
                got.add(code + " " + text + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF MAIN"));
        byte[] form = "appid=1001&versioncode=1".getBytes(StandardCharsets.UTF_8);
        NetcoreClient client = NetcoreClient.getInstance();
        assertTrue(client.asyncPost(FUSION + "sdk/upgrade", form, form.length, listener) > 0);
        assertTrue(client.asyncPost(FUSION + "no/such", form, form.length, listener) > 0);
        assertTrue(client.asyncPost(REFUSED, form, form.length, listener) > 0);
        int get = client.asyncGet(FUSION + "page/forum.html");   // NetcoreClient only logs the answer
        // Waits for the three POST answers and for the log line that begins with the GET's id and
        // status 200.
        assertTrue(h.idleUntil(() -> got.size() == 3 && ShadowLog.getLogsForTag(HttpReceiverHelper.TAG).stream()
                .anyMatch(l -> l.msg.startsWith("## II: onHttpReceiver: " + get + "|200|0|")), 20000));
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.startsWith("200 {\"code\":1,") && s.contains("\"data\":{")));
        assertTrue(got.toString(), got.stream().anyMatch(s -> s.startsWith("404 {") && s.contains("no such api")));
        // The refused POST gives -1 and an empty body, hence the exact string "-1 ".
        assertTrue(got.toString(), got.contains("-1 "));
    }

    @Test
    public void destroyedClientIsCreatedAgain() {
        AppHarness h = new AppHarness();
        List<Integer> codes = new ArrayList<>();
        byte[] form = "appid=1001&versioncode=1".getBytes(StandardCharsets.UTF_8);
        NetcoreClient client = NetcoreClient.getInstance();
        // Destroying the singleton and then calling create and start must leave it able to send
        // requests again.
        client.destroy();
        client.create();
        client.start();
        assertTrue(client.asyncPost(FUSION + "sdk/upgrade", form, form.length, (code, text) -> codes.add(code)) > 0);
        assertTrue(codes.toString(), h.idleUntil(() -> codes.contains(200), 20000));
    }

    @Test
    public void rangedDownloadStoppedMidwayResumesFromItsOffset() throws Exception {
        StandInServer server = new AppHarness().server();
        // 64 * 1024 + 321 is not a multiple of 4096, so the last block of the resumed transfer is
        // short.
        byte[] apk = new byte[64 * 1024 + 321];
        new Random(7).nextBytes(apk);
        server.setUpgradePackage(apk, 99, "v99");
        String url = FUSION + "download/upgrade-99.apk";
        NetcoreClient client = NetcoreClient.getInstance();

        // Answers -1 to onHttpValid; at the end the test expects status 200 recorded, no bytes and
        // no onComplete for this task.
        Rec dropped = new Rec(-1, 0);
        int dropId = client.transmissionTask(url, new long[] {0, -1}, dropped);
        assertTrue(client.startHttpTask(dropId));

        // Takes blocks of at most 4096 bytes and holds the worker once 8192 bytes have arrived.
        Rec first = new Rec(4096, 8192);
        int id = client.transmissionTask(url, new long[] {0, -1}, first);
        assertTrue(client.startHttpTask(id));
        assertTrue("worker held in onBlock", first.held.await(20, TimeUnit.SECONDS));
        long t = System.nanoTime();
        client.stopHttpTask(id);   // as DownloadManager.pause: the worker is still inside onBlock
        // Returning within two seconds shows that stopHttpTask did not wait for the worker still
        // parked in onBlock.
        assertTrue("stopHttpTask waited for the worker", System.nanoTime() - t < TimeUnit.SECONDS.toNanos(2));
        // Marked before release so that any callback the worker makes afterwards is counted;
        // afterRelease must stay 0.
        first.released = true;
        first.release.countDown();

        // The second transfer resumes at exactly the bytes the first one delivered; the server
        // must then see the range bytes=<at>- and answer 206.
        long at = first.size;
        Rec rest = run(url, at, new Rec(0, 0));
        assertTrue(rest.done.await(30, TimeUnit.SECONDS));

        assertEquals(200, first.code);
        assertEquals(apk.length, first.total);
        assertEquals(0, first.afterRelease);
        assertEquals(206, rest.code);
        // Even for a range request, onHttpValid reports the size of the whole resource, not the
        // bytes still to come.
        assertEquals("total size of the resource", apk.length, rest.total);
        assertEquals(at, rest.first);
        assertEquals(Boolean.FALSE, rest.error);
        assertEquals(apk.length, rest.end);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Concatenating both block lists in order must rebuild the file exactly, so no block was
        // lost or repeated across the stop.
        first.blocks.addAll(rest.blocks);
        for (byte[] b : first.blocks) all.write(b);
        assertArrayEquals(apk, all.toByteArray());
        List<String> ranges = server.downloadRanges();
        assertEquals("bytes=" + at + "-", ranges.get(ranges.size() - 1));
        assertEquals(first.wrong + " " + rest.wrong, 0, first.wrong.size() + rest.wrong.size());
        assertEquals(200, dropped.code);
        assertEquals("a dropped task ends silently", 0, dropped.size);
        assertEquals(1, dropped.done.getCount());
    }

    @Test
    public void failedTransfersCompleteWithTheErrorFlag() throws Exception {
        Rec refused = run(REFUSED, 0, new Rec(4096, 0));
        Rec missing = run(FUSION + "download/none.apk", 0, new Rec(4096, 0));
        assertTrue(refused.done.await(20, TimeUnit.SECONDS));
        assertTrue(missing.done.await(20, TimeUnit.SECONDS));
        // No status arrives for the refused connection, so code keeps its default, while the
        // missing file reports 404. Both complete with failed set and a total of 0.
        assertEquals(0, refused.code);
        assertEquals(Boolean.TRUE, refused.error);
        assertEquals(0, refused.end);
        assertEquals(404, missing.code);
        assertEquals(Boolean.TRUE, missing.error);
        assertEquals(0, missing.end);
        assertEquals(0, refused.wrong.size() + missing.wrong.size());
    }
}
