package harness;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenretor.sjsyTW.google.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric (paused main looper) the way the system and a player would:
 * launches MainActivity in the Application of the manifest (FusionApplication), runs the main looper
 * while worker threads and the stand-in server answer (the clock advances with real time), launches the
 * app's own activities that the app started (AssistActivity, WebviewActivity, CenterActivity, the store
 * screens), hands a finished activity's result to the activity that started it for a result, presses
 * buttons by their text in the front-most window, and notes toasts, dialogs and started activities.
 * Use it on the main (test) thread of a test run by {@link AppRunner}.
 */
public class AppHarness {

    /** One started intent: the app's own activity it launched (null when it is not the app's), and its request code (-1: none). */
    public static final class Started {
        public final Intent intent;
        public final int requestCode;
        public final Activity launched;

        Started(Intent intent, int requestCode, Activity launched) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.launched = launched;
        }
    }

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry requester;
        final int requestCode;
        boolean paused;

        Entry(ActivityController<? extends Activity> controller, Entry requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app;
    private final List<Entry> stack = new ArrayList<>();            // launched activities, bottom to top
    private final List<Started> started = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final Map<Dialog, Boolean> dialogs = new IdentityHashMap<>();
    private int toastsSeen;
    private Consumer<String> onEvent = e -> { };

    public AppHarness() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
    }

    public Application app() {
        return app;
    }

    public StandInServer server() {
        return StandInServer.start();
    }

    /** Called with every event line as it is noticed (the console prints them). */
    public void setOnEvent(Consumer<String> onEvent) {
        this.onEvent = onEvent;
    }

    /** Grants every permission the manifest asks for (the player allowed them), then launches MainActivity. */
    public MainActivity startGame() {
        grantPermissions();
        Entry entry = launch(MainActivity.class, new Intent(app, MainActivity.class), null, -1);
        return (MainActivity) entry.activity();
    }

    /** Like startGame(), with a test's subclass of MainActivity as the game activity. */
    public MainActivity startGame(Class<? extends MainActivity> cls) {
        grantPermissions();
        return (MainActivity) launch(cls, new Intent(app, cls), null, -1).activity();
    }

    public void grantPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running MainActivity, or null. */
    public MainActivity game() {
        for (Entry e : stack) {
            if (e.activity() instanceof MainActivity && !e.activity().isDestroyed()) return (MainActivity) e.activity();
        }
        return null;
    }

    /** The top activity, or null. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public List<Started> started() {
        return new ArrayList<>(started);
    }

    public List<String> events() {
        return new ArrayList<>(events);
    }

    public List<String> unityMessages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    /** True when the app killed its own process (MainActivity does on exit). */
    public boolean processKilled() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    // ---------------------------------------------------------------- running the looper

    /** Runs the main looper until cond holds or timeoutMs of real time passed; returns cond's last value. */
    public boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            step(now - last);
            last = now;
            if (cond.getAsBoolean()) return true;
            if (now >= deadline) return false;
            sleep(10);
        }
    }

    /** Runs the main looper for ms of real time. */
    public void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Waits (running the looper) until a message containing text reaches Unity after this call. */
    public boolean awaitUnity(String text, long timeoutMs) {
        final int from = UnityPlayer.messages.size();
        return idleUntil(() -> {
            List<String> all = unityMessages();
            for (int i = from; i < all.size(); i++) {
                if (all.get(i).contains(text)) return true;
            }
            return false;
        }, timeoutMs);
    }

    /** Runs the looper until nothing visible changed for quietMs (at most maxMs). */
    public void settle(long quietMs, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        String state = visibleState();
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            String now = visibleState();
            if (!now.equals(state)) {
                state = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= quietMs) {
                return;
            }
        }
    }

    public void settle() {
        settle(800, 30000);
    }

    private String visibleState() {
        return events.size() + "/" + UnityPlayer.messages.size() + "/" + stack.size() + "/"
                + WindowManagerGlobal.getInstance().getWindowViews().size();
    }

    private void step(long advanceMs) {
        shadowOf(Looper.getMainLooper()).idle();
        if (advanceMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
        }
        noteToasts();
        noteDialogs();
        launchStarted();
        closeFinished();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void event(String line) {
        events.add(line);
        onEvent.accept(line);
    }

    // ---------------------------------------------------------------- activities

    private Entry top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity().isFinishing()) return stack.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Entry launch(Class<? extends Activity> cls, Intent intent, Entry requester, int requestCode) {
        Entry cover = top();
        if (cover != null && !cover.paused) {
            cover.controller.pause();
            cover.paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<Activity>) cls, intent);
        Entry entry = new Entry(controller, requester, requestCode);
        stack.add(entry);
        controller.setup();
        event("activity: " + cls.getName() + extras(intent) + (requestCode >= 0 ? " (for result " + requestCode + ")" : "")
                + "\n  " + describe(entry.activity().getWindow().getDecorView()));
        return entry;
    }

    /** Launches the app's activities the app started since the last call, in the order they were started. */
    private void launchStarted() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(0, next);
        }
        if (intents.isEmpty()) return;
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        Entry requester = top();
        if (requester != null) {
            ShadowActivity shadow = shadowOf(requester.activity());
            ShadowActivity.IntentForResult r;
            while ((r = shadow.getNextStartedActivityForResult()) != null) {
                forResult.add(r);
            }
        }
        for (Intent intent : intents) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResult) {
                if (r.intent == intent) requestCode = r.requestCode;
            }
            Class<? extends Activity> cls = ownActivity(intent);
            Activity launched = null;
            if (cls == null) {
                event("started: " + intent.getAction() + " " + intent.getDataString()
                        + (intent.getType() == null ? "" : " type " + intent.getType()) + extras(intent)
                        + " (not an activity of the app; not launched)");
            } else {
                Entry existing = reusable(cls, intent);
                if (existing != null) {
                    existing.controller.newIntent(intent);
                    launched = existing.activity();
                    event("activity (new intent): " + cls.getName() + extras(intent));
                } else {
                    launched = launch(cls, intent, requester, requestCode).activity();
                }
            }
            started.add(new Started(intent, requestCode, launched));
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> ownActivity(Intent intent) {
        String name = null;
        if (intent.getComponent() != null) {
            if (intent.getComponent().getPackageName().equals(app.getPackageName())) name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) return null;
        try {
            Class<?> cls = Class.forName(name, true, app.getClassLoader());
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** A live instance that takes the intent itself (launch mode singleTop on top, singleTask, singleInstance). */
    private Entry reusable(Class<? extends Activity> cls, Intent intent) {
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Entry e : stack) {
            if (e.activity().getClass() != cls || e.activity().isFinishing()) continue;
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && e == top())) {
                return e;
            }
        }
        return null;
    }

    /** Destroys finished activities, hands their result to the requester and resumes the one below. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.activity();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            stack.remove(i);
            if (a.isDestroyed()) continue;
            if (!e.paused) e.controller.pause();
            ShadowActivity shadow = shadowOf(a);
            String result = "";
            if (e.requestCode >= 0) {
                result = " result " + shadow.getResultCode() + extras(shadow.getResultIntent());
            }
            event("finished: " + a.getClass().getName() + result);
            if (e.requestCode >= 0 && e.requester != null && stack.contains(e.requester)) {
                shadowOf(e.requester.activity()).callOnActivityResult(e.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            Entry now = top();
            if (now != null && now.paused) {
                now.controller.resume();
                now.paused = false;
            }
            e.controller.stop().destroy();
            i = Math.min(i, stack.size());
        }
    }

    private static String extras(Intent intent) {
        if (intent == null) return "";
        Bundle b = intent.getExtras();
        if (b == null || b.isEmpty()) return "";
        StringBuilder s = new StringBuilder(" {");
        for (String key : b.keySet()) {
            if (s.length() > 2) s.append(", ");
            s.append(key).append('=').append(b.get(key));
        }
        return s.append('}').toString();
    }

    // ---------------------------------------------------------------- toasts and dialogs

    private void noteToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            event("toast: " + toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
    }

    /** The text of a shown toast. */
    public static String toastText(Toast toast) {
        try {
            ShadowToast shadow = Shadow.extract(toast);
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            Object value = text.get(shadow);
            if (value != null) return value.toString();
        } catch (ReflectiveOperationException e) {
            // fall through to the view
        }
        return toast.getView() == null ? "" : describe(toast.getView());
    }

    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) texts.add(toastText(toast));
        return texts;
    }

    private void noteDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            boolean showing = d.isShowing();
            Boolean was = dialogs.put(d, showing);
            if (showing && !Boolean.TRUE.equals(was)) {
                event("dialog: " + describeDialog(d));
            } else if (!showing && Boolean.TRUE.equals(was)) {
                event("dialog closed: " + d.getClass().getSimpleName());
            }
        }
    }

    /** Dialogs showing now, oldest first. */
    public List<Dialog> showingDialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) list.add(d);
        }
        return list;
    }

    public static String describeDialog(Dialog d) {
        CharSequence title = ((ShadowDialog) Shadow.extract(d)).getTitle();
        String head = d.getClass().getSimpleName() + (title == null || title.length() == 0 ? "" : " \"" + title + "\"");
        return head + "\n  " + describe(d.getWindow().getDecorView());
    }

    // ---------------------------------------------------------------- windows and taps

    /** The front-most visible window's root view (an activity's or a dialog's), or null. */
    public View frontWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) return v;
        }
        return null;
    }

    /**
     * Presses the view showing text (or with that content description) in the front-most window: an exact
     * match (ignoring case) first, else the only one containing it. False when there is none to press.
     */
    public boolean tap(String text) {
        View root = frontWindow();
        if (root == null) return false;
        List<View> exact = new ArrayList<>();
        List<View> partial = new ArrayList<>();
        find(root, text.trim().toLowerCase(), exact, partial);
        View target = !exact.isEmpty() ? exact.get(0) : partial.size() == 1 ? partial.get(0) : null;
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (pressable(v)) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

    private static void find(View v, String text, List<View> exact, List<View> partial) {
        if (!v.isShown()) return;
        String label = label(v);
        if (label != null) {
            String l = label.trim().toLowerCase();
            if (l.equals(text)) exact.add(v);
            else if (!text.isEmpty() && l.contains(text)) partial.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, exact, partial);
        }
    }

    private static String label(View v) {
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        return v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    private static boolean pressable(View v) {
        return v.isEnabled() && (v.hasOnClickListeners() || v instanceof Button);
    }

    /** What a player sees in a window: texts, input fields, buttons (in brackets), web pages. */
    public static String describe(View root) {
        List<String> texts = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        collect(root, false, texts, fields, buttons, pages);
        StringBuilder s = new StringBuilder();
        append(s, "texts", texts);
        append(s, "fields", fields);
        append(s, "buttons", buttons);
        append(s, "web", pages);
        return s.length() == 0 ? "(nothing shown)" : s.toString();
    }

    private static void collect(View v, boolean inPressable, List<String> texts, List<String> fields,
                                List<String> buttons, List<String> pages) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean pressable = inPressable || pressable(v);
        if (v instanceof WebView) {
            pages.add(String.valueOf(((WebView) v).getUrl()));
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            fields.add(e.getText().length() > 0 ? "\"" + e.getText() + "\"" : String.valueOf(e.getHint()));
        } else if (v instanceof TextView || v instanceof ImageView || v.getContentDescription() != null) {
            String label = label(v);
            if (label != null && !label.trim().isEmpty()) {
                if (pressable) buttons.add("[" + label.trim() + "]");
                else texts.add("\"" + label.trim() + "\"");
            }
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), pressable, texts, fields, buttons, pages);
        }
    }

    private static void append(StringBuilder s, String name, List<String> items) {
        if (items.isEmpty()) return;
        if (s.length() > 0) s.append(" | ");
        s.append(name).append(": ").append(String.join(" ", items));
    }

    // ---------------------------------------------------------------- the game script's calls

    /** Calls MainActivity's public method name with string arguments (as Unity's scripts do); returns its result. */
    public Object call(String name, String... args) throws Exception {
        MainActivity game = game();
        if (game == null) throw new IllegalStateException("the game activity is not running");
        Method found = null;
        int arity = -1;
        for (Method m : game.getClass().getMethods()) {
            if (!m.getName().equals(name)) continue;
            arity = m.getParameterCount();
            boolean strings = true;
            for (Class<?> p : m.getParameterTypes()) strings &= p == String.class;
            if (strings && arity == args.length) found = m;
        }
        if (found == null) {
            throw new NoSuchMethodException(arity < 0 ? "no method " + name
                    : name + " takes " + arity + " string argument(s), got " + args.length);
        }
        try {
            return found.invoke(game, (Object[]) args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw e;
        }
    }
}
