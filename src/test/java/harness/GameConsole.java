/*
 * A command-line entry that runs Session through JUnitCore, so that Robolectric builds the app;
 * main's options travel in as system properties. Session.play sets up the device values and the
 * optional upgrade package, then launches the app. It then loops: a daemon thread queues
 * standard-input lines, and the main thread polls them every 50 ms, idling the app while none
 * arrive, running each command through run and settling afterwards. The harness's step hook calls
 * browserAndProgress, which reports loaded pages finished and prints download progress. The loop
 * ends at end of input or when the app kills its process.
 */
package harness;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.sydevo.android.upgrade.ProgressBarView;
import com.zaldevel.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's console: starts the stand-in server (--upgrade APK gives it a newer
 * package, sent in 1 KiB blocks --download-delay MS apart), FusionApplication and the app's launcher
 * activity under Robolectric, then plays the game script's, the player's and the system's parts from
 * standard input, one line each:
 *   Method arg1 arg2 ...           calls the game activity's public method (JD_Login, XG_Init 1 k acc, getDeviceID)
 *   call CLASS method arg1 ...     calls an SDK class's public method (static, else on its getInstance())
 *   tap TEXT | type FIELD TEXT     presses the button showing TEXT | enters TEXT into the field whose hint shows FIELD
 *   back | wait SECONDS            presses the back key | lets the game's time pass (due alarms fire)
 *   page HANDLER DATA              the front web window's page calls the bridge handler with the rest of the line
 * ("..." keeps blanks in one word, "" is an empty one.) After each line it runs the app until it is quiet
 * and prints every message sent to Unity (the Unity stand-in prints those), toast, dialog, notification,
 * started activity, listener call and message the bridge sends into a page; the stand-in server prints
 * each request. It plays the browser's part (a loaded page is reported finished) and prints the
 * upgrade screen's progress while input goes on. End of input quits.
 */
public class GameConsole {

    /**
     * System property names that carry main's options into Session, which JUnitCore creates itself
     * and so cannot hand arguments.
     */
    static final String UPGRADE = "console.upgrade";
    static final String DELAY = "console.downloadDelay";

    public static void main(String[] args) {
        // An unknown word, or an option with no value after it (for example "--upgrade" alone),
        // prints the usage line and exits with status 2.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--upgrade") && i + 1 < args.length) {
                System.setProperty(UPGRADE, new File(args[++i]).getAbsolutePath());
            } else if (args[i].equals("--download-delay") && i + 1 < args.length) {
                System.setProperty(DELAY, args[++i]);
            } else {
                System.err.println("usage: GameConsole [--upgrade APK [--download-delay MS]]");
                System.exit(2);
            }
        }
        // Runs Session.play as a single JUnit test; each failure prints its stack trace, and any
        // failure makes the exit status 1.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Robolectric side of the console; run by main, not a test (surefire skips this file). */
    @RunWith(AppRunner.class)
    @Config(shadows = {ConsoleShadows.Page.class, ConsoleShadows.Memory.class})
    public static class Session {

        // A distinct String object, so the reader's end marker is recognised by identity (==) and
        // a typed line reading EOF stays an ordinary command.
        private static final String EOF = new String("EOF");
        // Holds the last URL reported finished for each web view, weakly keyed so that dropped
        // views can be collected; a view gets onPageFinished once per new URL.
        private static final Map<WebView, String> finished = new WeakHashMap<>();
        // Last progress percent printed, -1 before any; browserAndProgress compares it by tens.
        private static int shownProgress = -1;

        @Test
        public void play() throws Exception {
            AppHarness h = new AppHarness();
            // Event lines arrive as "kind: text" and print as "[kind] text"; only the first ": "
            // is replaced.
            h.setOnEvent(line -> System.out.println("[" + line.replaceFirst(": ", "] ")));
            h.setOnStep(() -> browserAndProgress());
            // Device values go in before launchApp so that the app finds them from its start.
            device(h.app());
            String apk = System.getProperty(UPGRADE);
            if (apk != null) {
                byte[] bytes = Files.readAllBytes(new File(apk).toPath());
                // Offers the upgrade as one version above the installed code, so installed 41
                // gives 42; the long version code is narrowed to int for the server.
                long installed = h.app().getPackageManager().getPackageInfo(h.app().getPackageName(), 0).getLongVersionCode();
                h.server().setUpgradePackage(bytes, (int) installed + 1, new File(apk).getName());
                // Waits 20 ms between blocks when --download-delay is not given.
                h.server().setDownloadChunkDelay(Long.parseLong(System.getProperty(DELAY, "20")));
                System.out.println("[server] upgrade package " + apk + " (" + bytes.length + " bytes) as version " + (installed + 1));
            }
            System.out.println("[console] commands: <Method> args... | call <class> <method> args... | tap <text> | type <field> <text>"
                    + " | back | wait <seconds> | page <handler> <data>; end of input quits");
            h.launchApp();
            h.settle();

            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            // Without a console, as when input is piped in, each line is echoed with "> " so the
            // log shows every command next to its output.
            boolean echo = System.console() == null;
            // Reading on its own thread leaves the main thread free to idle the app while input
            // waits. The daemon flag lets the JVM exit while the read is still blocked.
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) lines.put(line);
                } catch (IOException | InterruptedException e) {
                    // end of input
                }
                // Queued after the last line and also after a read error, so the loop always
                // learns that input has ended.
                lines.add(EOF);
            }, "console-input");
            reader.setDaemon(true);
            reader.start();

            while (!h.processKilled()) {
                // Waits at most 50 ms for a line. With none, it calls idleFor(20) so that timers
                // and downloads move on between commands.
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line == null) {
                    h.idleFor(20);
                    continue;
                }
                if (line == EOF) break;
                line = line.trim();
                if (line.isEmpty()) continue;
                if (echo) System.out.println("> " + line);
                try {
                    run(h, line);
                } catch (Exception | LinkageError e) {
                    System.out.println("[error] " + e);
                }
                // Settles after every command, whether it failed or not, so that its effects print
                // before the next line is read.
                h.settle();
            }
            if (h.processKilled()) System.out.println("[process] killed by the app");
        }

        // Dispatches on the first word. A keyword with the wrong number of words falls through to
        // the last branch and is called as an activity method: "back now" calls a method named
        // back with the argument "now".
        private static void run(AppHarness h, String line) throws Exception {
            List<String> words = split(line);
            String command = words.get(0);
            List<String> rest = words.subList(1, words.size());
            if (command.equals("tap") && !rest.isEmpty()) {
                String text = String.join(" ", rest);
                if (!h.tap(text)) System.out.println("[tap] nothing to press showing \"" + text + "\" in " + front(h));
            } else if (command.equals("type") && rest.size() >= 2) {
                if (!h.type(rest.get(0), String.join(" ", rest.subList(1, rest.size())))) {
                    System.out.println("[type] no field \"" + rest.get(0) + "\" in " + front(h));
                }
            } else if (command.equals("back") && rest.isEmpty()) {
                h.back();
            } else if (command.equals("wait") && rest.size() == 1) {
                h.passTime(Long.parseLong(rest.get(0)));
            } else if (command.equals("page") && !rest.isEmpty()) {
                // Re-splits the raw line on blanks instead of using the quote-aware words, so DATA
                // keeps its own quotes and spacing: page login {"a": 1} gives handler login and
                // data {"a": 1}.
                String[] parts = line.split("\\s+", 3);
                page(h, parts[1], parts.length > 2 ? parts[2] : "");
            } else if (command.equals("call") && rest.size() >= 2) {
                // Word 0 names the class and word 1 the method; any further words are passed as
                // string arguments.
                Object value = h.callClass(rest.get(0), rest.get(1), rest.subList(2, rest.size()));
                // A null value prints nothing.
                if (value != null) System.out.println("[return] " + AppHarness.show(value));
            } else {
                Object value = h.call(command, rest.toArray(new String[0]));
                if (value != null) System.out.println("[return] " + AppHarness.show(value));
            }
        }

        /** What a device has and Robolectric's leaves empty: an ANDROID_ID, free memory and free storage. */
        private static void device(Context app) {
            // A new random hex ANDROID_ID each run, so the app sees a different device in every
            // session.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = Runtime.getRuntime().maxMemory();
            // Available memory is the heap the JVM can still use: max minus allocated plus free
            // within allocated. For example, max 4096 MiB, total 512 and free 100 give 3684 MiB.
            memory.availMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            File disk = app.getFilesDir();
            // Registers the files directory's real disk for Environment.getDataDirectory(),
            // counted in 4096-byte blocks; 100 GiB free gives 26214400 blocks.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                    (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        }

        private static String front(AppHarness h) {
            return "the front window: " + (h.frontWindow() == null ? "(no window)" : AppHarness.describe(h.frontWindow()));
        }

        /** The page of the front web window calls a bridge handler, as its script does; the reply prints as a message to the page. */
        private static void page(AppHarness h, String handler, String data) throws Exception {
            // Only a visible BridgeWebView inside the front window counts, since find skips views
            // that are not VISIBLE.
            BridgeWebView web = find(h.frontWindow(), BridgeWebView.class);
            if (web == null) {
                System.out.println("[page] no web window in " + front(h));
                return;
            }
            // A callbackId made unique by nanoTime asks the bridge for a reply; Page prints that
            // reply when it is evaluated back into the page.
            JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "page_" + System.nanoTime());
            ((ConsoleShadows.Page) Shadow.extract(web)).send(message.toString());
        }

        /** The browser's part: each web view's loaded page is reported finished; and the upgrade screen's progress. */
        private static void browserAndProgress() {
            // Walks every window root, not only the front one, so background web views and the
            // upgrade screen are handled too.
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                WebView web = find(root, WebView.class);
                // Reports a view only when its URL differs from the last one reported for it and a
                // WebViewClient is set, so each load finishes exactly once.
                if (web != null && web.getUrl() != null && !web.getUrl().equals(finished.get(web))
                        && shadowOf(web).getWebViewClient() != null) {
                    finished.put(web, web.getUrl());
                    System.out.println("[page] loaded " + web.getUrl());
                    shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
                }
                ProgressBarView bar = find(root, ProgressBarView.class);
                if (bar != null && root.isAttachedToWindow()) {
                    try {
                        Field target = ProgressBarView.class.getDeclaredField("targetProgress");
                        target.setAccessible(true);
                        // The field's value is divided by 10 to give the percent printed; 456
                        // gives 45.
                        int percent = (Integer) target.get(bar) / 10;
                        // Prints when the tens digit changes: 45 after 38 prints, but 47 after 45
                        // does not.
                        if (percent / 10 != shownProgress / 10 || (percent == 100 && shownProgress != 100)) {
                            shownProgress = percent;
                            System.out.println("[progress] " + percent + "%");
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        // Depth-first search for the first visible view of the type; a view that is not VISIBLE
        // hides its whole subtree.
        private static <T extends View> T find(View v, Class<T> type) {
            if (v == null || v.getVisibility() != View.VISIBLE) return null;
            if (type.isInstance(v)) return type.cast(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
            return null;
        }

        /** Words separated by blanks; "double quotes" keep blanks in one word ("" is an empty one). */
        static List<String> split(String line) {
            List<String> words = new ArrayList<>();
            StringBuilder word = null;
            boolean quoted = false;
            for (char c : line.toCharArray()) {
                // A quote toggles quoting and starts a word even if nothing follows, so "" yields
                // an empty word. Quotes inside a word join its parts: a"b c"d gives the one word
                // ab cd.
                if (c == '"') {
                    quoted = !quoted;
                    if (word == null) word = new StringBuilder();
                } else if (Character.isWhitespace(c) && !quoted) {
                    if (word != null) words.add(word.toString());
                    word = null;
                } else {
                    if (word == null) word = new StringBuilder();
                    word.append(c);
                }
            }
            // An unclosed quote still ends the last word at the end of the line.
            if (word != null) words.add(word.toString());
            return words;
        }
    }
}
