package harness;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command's console (DESIGN §6): starts the stand-in server (--upgrade APK gives it a newer
 * package), FusionApplication and MainActivity under Robolectric, then plays the game script's part
 * from standard input, one line each:
 *   JD_Name arg1 arg2 ...   calls MainActivity.JD_Name with those strings ("..." for one with spaces)
 *   tap TEXT                presses the button showing TEXT in the front-most dialog or window
 * After each line it runs the app until it is quiet and prints every message sent to Unity (the Unity
 * stand-in prints those), toast, dialog and started activity. End of input quits.
 */
public class GameConsole {

    static final String UPGRADE = "console.upgrade";

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--upgrade") && i + 1 < args.length) {
                System.setProperty(UPGRADE, new File(args[++i]).getAbsolutePath());
            } else {
                System.err.println("usage: GameConsole [--upgrade APK]");
                System.exit(2);
            }
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Robolectric side of the console; run by main, not a test (surefire skips this file). */
    @RunWith(AppRunner.class)
    public static class Session {

        private static final String EOF = new String("EOF");

        @Test
        public void play() throws Exception {
            AppHarness h = new AppHarness();
            h.setOnEvent(line -> System.out.println("[" + line.replaceFirst(": ", "] ")));
            String apk = System.getProperty(UPGRADE);
            if (apk != null) {
                byte[] bytes = Files.readAllBytes(new File(apk).toPath());
                long installed = h.app().getPackageManager().getPackageInfo(h.app().getPackageName(), 0).getLongVersionCode();
                h.server().setUpgradePackage(bytes, (int) installed + 1, new File(apk).getName());
                System.out.println("[server] upgrade package " + apk + " (" + bytes.length + " bytes) as version " + (installed + 1));
            }
            System.out.println("[console] commands: JD_<Name> arg1 arg2 ... | tap <text>; end of input quits");
            h.startGame();
            h.settle();

            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            boolean echo = System.console() == null;
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) lines.put(line);
                } catch (IOException | InterruptedException e) {
                    // end of input
                }
                lines.add(EOF);
            }, "console-input");
            reader.setDaemon(true);
            reader.start();

            while (!h.processKilled()) {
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
                h.settle();
            }
            if (h.processKilled()) System.out.println("[process] killed by the app");
        }

        private static void run(AppHarness h, String line) throws Exception {
            if (line.startsWith("tap ")) {
                String text = line.substring(4).trim();
                if (!h.tap(text)) {
                    System.out.println("[tap] nothing to press showing \"" + text + "\" in the front window: "
                            + (h.frontWindow() == null ? "(no window)" : AppHarness.describe(h.frontWindow())));
                }
            } else if (line.startsWith("JD_")) {
                List<String> words = split(line);
                String[] args = words.subList(1, words.size()).toArray(new String[0]);
                Object value = h.call(words.get(0), args);
                if (value != null) System.out.println("[return] " + value);
            } else {
                System.out.println("[console] unknown command; use JD_<Name> arg1 arg2 ... or tap <text>");
            }
        }

        /** Words separated by blanks; "double quotes" keep blanks in one word ("" is an empty one). */
        static List<String> split(String line) {
            List<String> words = new ArrayList<>();
            StringBuilder word = null;
            boolean quoted = false;
            for (char c : line.toCharArray()) {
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
            if (word != null) words.add(word.toString());
            return words;
        }
    }
}
