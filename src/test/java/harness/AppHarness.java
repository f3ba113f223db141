/*
 * Runs an app under Robolectric by stepping the paused main looper. After each step it collects
 * what the app did: new toasts, dialogs and notifications, listener calls queued by worker
 * threads, intents the app started, and activities that finished. A private stack of Entry records
 * mirrors the back stack: launch pauses the current top and pushes a new controller, launchStarted
 * turns recorded intents into launches or reused instances, and closeFinished pops finished
 * entries, returns their results and resumes whatever is then on top. Every observation becomes an
 * event line, kept in order and passed to onEvent. Taps, typing, back presses and reflective calls
 * act on the front-most window or on the running MainActivity.
 */
package harness;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.unity3d.player.UnityPlayer;
import com.zenretor.sjsyTW.google.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric (paused main looper) the way the system and a player would:
 * launches the app (its launcher activity, or MainActivity) in the Application of the manifest (FusionApplication), runs the main looper
 * while worker threads and the stand-in server answer (the clock advances with real time), launches the
 * app's own activities that the app started (AssistActivity, WebviewActivity, CenterActivity, the store
 * screens), hands a finished activity's result to the activity that started it for a result, presses
 * buttons by their text in the front-most window, types into fields, presses back, and notes toasts, dialogs,
 * notifications and started activities.
 * Use it on the main (test) thread of a test run by {@link AppRunner}.
 */
public class AppHarness {

    /** One started intent: the app's own activity it launched (null when it is not the app's), and its request code (-1: none). */
    public static final class Started {
        public final Intent intent;
        /**
         * -1 also when no for-result record held this very Intent object.
         */
        public final int requestCode;
        /**
         * Either a newly built activity or an existing instance that got the intent through
         * newIntent.
         */
        public final Activity launched;

        Started(Intent intent, int requestCode, Activity launched) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.launched = launched;
        }
    }

    /**
     * Bookkeeping for one activity on the harness stack: its controller, the entry it must return
     * a result to, and whether the harness has paused it.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that was on top when this one was launched. It is used only when requestCode
         * is non-negative, and only while that entry is still on the stack.
         */
        final Entry requester;
        final int requestCode;
        /**
         * Makes sure pause and resume are each issued once. launch pauses the cover only when this
         * is false, and closeFinished resumes the new top only when it is true.
         */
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
    /**
     * Every intent the app started, in start order, including those that resolve outside the app.
     */
    private final List<Started> started = new ArrayList<>();
    /**
     * Its size is part of visibleState, so any new event counts as a visible change for settle.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last seen showing state per dialog, compared by identity, so each open and close is reported
     * once rather than on every step.
     */
    private final Map<Dialog, Boolean> dialogs = new IdentityHashMap<>();
    /**
     * Identity set, so each Notification object is reported once. Reposting with a new object is
     * reported again.
     */
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Concurrent because proxy listeners may be called from any thread. step drains it, so events
     * is only touched by one thread.
     */
    private final Queue<String> fromWorkers = new ConcurrentLinkedQueue<>();   // listener calls, noted on the main thread
    /**
     * The shadow's toast list only grows, so only entries past this count are new.
     */
    private int toastsSeen;
    /**
     * Added to the real wall clock when passTime compares wall-clock alarms, because advancing the
     * looper does not move System.currentTimeMillis.
     */
    private long waited;                                                       // ms of game time passed by passTime
    /**
     * No-op defaults, so step and event never need null checks.
     */
    private Consumer<String> onEvent = e -> { };
    private Runnable onStep = () -> { };

    public AppHarness() {
        app = RuntimeEnvironment.getApplication();
        // Started before any activity exists, so the app's first requests have a server to reach.
        StandInServer.start();
        // Registers an AdvertisingIdService instance for this action and package, so a bindService
        // with that intent connects to it instead of finding no service.
        Intent adId = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(adId,
                new ComponentName("com.google.android.gms", AdvertisingIdService.class.getName()), new AdvertisingIdService());
    }

    public Application app() {
        return app;
    }

    public StandInServer server() {
        // Returns StandInServer.start()'s result rather than a stored reference.
        return StandInServer.start();
    }

    /** Called with every event line as it is noticed (the console prints them). */
    public void setOnEvent(Consumer<String> onEvent) {
        this.onEvent = onEvent;
    }

    /** Called after every step of the main looper (the console plays the browser's part and shows progress there). */
    public void setOnStep(Runnable onStep) {
        this.onStep = onStep;
    }

    /** Grants every permission the manifest asks for, then launches the app as the device's launcher does. */
    public Activity launchApp() {
        // Permissions are granted before launching, so the activity's onCreate already sees them.
        grantPermissions();
        // The package manager's launch intent names the launcher activity. ownActivity turns it
        // into the class to build, with no requester and no request code.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(ownActivity(intent), intent, null, -1).activity();
    }

    /** Grants every permission the manifest asks for (the player allowed them), then launches MainActivity. */
    public MainActivity startGame() {
        grantPermissions();
        // Request code -1, so when this activity finishes no result is reported or delivered.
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
            // GET_PERMISSIONS fills requestedPermissions from the manifest. It is null when the
            // manifest asks for none, hence the check.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The harness's own package missing means the test environment is unusable, so the
            // error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The running MainActivity, or null. */
    public MainActivity game() {
        // Scans from the bottom, so the oldest live MainActivity, or subclass of it, wins.
        // Destroyed entries not yet removed are skipped.
        for (Entry e : stack) {
            if (e.activity() instanceof MainActivity && !e.activity().isDestroyed()) return (MainActivity) e.activity();
        }
        return null;
    }

    /** The top activity, or null. */
    public Activity front() {
        // Returns the last entry even when it is finishing. top() is the variant that skips
        // finishing entries.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public List<Started> started() {
        return new ArrayList<>(started);
    }

    public List<String> events() {
        return new ArrayList<>(events);
    }

    public List<String> unityMessages() {
        // Copies while holding the list's monitor.
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    /** True when the app killed its own process (MainActivity does on exit). */
    public boolean processKilled() {
        // Robolectric records killProcess calls instead of exiting. This asks whether this
        // process's pid was killed.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    // ---------------------------------------------------------------- running the looper

    /** Runs the main looper until cond holds or timeoutMs of real time passed; returns cond's last value. */
    public boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The first pass advances the clock by about zero, so it only runs messages already due.
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            // Advances the looper clock by the real time since the last pass, so delayed messages
            // fire on roughly real schedules. With 10 ms sleeps, each pass moves the clock about
            // 10 ms plus the time step itself took.
            step(now - last);
            last = now;
            // Checked after the step and before the deadline test, so a condition met on the final
            // pass still returns true.
            if (cond.getAsBoolean()) return true;
            if (now >= deadline) return false;
            // Sleeping gives worker threads and the server time to make progress between steps.
            sleep(10);
        }
    }

    /** Runs the main looper for ms of real time. */
    public void idleFor(long ms) {
        // The condition never holds, so this always runs until the timeout, after at least one
        // step.
        idleUntil(() -> false, ms);
    }

    /** Waits (running the looper) until a message containing text reaches Unity after this call. */
    public boolean awaitUnity(String text, long timeoutMs) {
        // Captured before waiting, so only messages appended after this call can match.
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
        // The fingerprint is taken before the first wait. Any later change restarts the quiet
        // timer.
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
        // Only counts are compared, so a change that leaves all four counts equal, such as text
        // edited in place, does not count as visible.
        return events.size() + "/" + UnityPlayer.messages.size() + "/" + stack.size() + "/"
                + WindowManagerGlobal.getInstance().getWindowViews().size();
    }

    private void step(long advanceMs) {
        // First runs everything already due without moving the clock, then advances by advanceMs
        // so delayed messages fire in time order.
        shadowOf(Looper.getMainLooper()).idle();
        if (advanceMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMs));
        }
        // Toasts, dialogs and notifications are noted before launches, so what the app showed is
        // logged before the activity it then started.
        noteToasts();
        noteDialogs();
        noteNotifications();
        // Worker-thread listener calls become events here, on the thread that owns events.
        for (String line; (line = fromWorkers.poll()) != null; ) event(line);
        // Launches run before closeFinished. An activity that started another and then finished in
        // the same step has its child pushed first, so the child, not the one below, is the top
        // when the finished entry leaves.
        launchStarted();
        closeFinished();
        // Called last, so the callback sees the bookkeeping of this step.
        onStep.run();
    }

    /**
     * Lets seconds of the game's time pass at once: the looper's clock advances, and the system fires the
     * alarms that came due (the app's wall clock is the real one, so wall-clock alarms count the waits too).
     */
    public void passTime(long seconds) {
        // Counted before the comparison below, so wall-clock alarms see the new total.
        waited += seconds * 1000;
        // Moves the looper clock, and with it SystemClock, in one jump, running every message due
        // in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Wall-clock alarms are compared with real time plus all passed time, elapsed alarms
            // with the shadow elapsed clock just advanced. An RTC alarm set for 60 s ahead fires
            // on passTime(60), even though real time moved only milliseconds.
            boolean wallClock = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (wallClock ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(a);
            }
        }
        // Runs whatever the fired alarms posted and notes the results.
        step(0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The loop then continues
            // without the full pause.
            Thread.currentThread().interrupt();
        }
    }

    private void event(String line) {
        events.add(line);
        onEvent.accept(line);
    }

    // ---------------------------------------------------------------- activities

    private Entry top() {
        // Skips finishing entries, so a new launch, back press or requester lookup goes to an
        // activity that is still running.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).activity().isFinishing()) return stack.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Entry launch(Class<? extends Activity> cls, Intent intent, Entry requester, int requestCode) {
        Entry cover = top();
        // The cover is paused only once, however many launches stack on it.
        if (cover != null && !cover.paused) {
            cover.controller.pause();
            cover.paused = true;
        }
        // The intent is passed to the controller, so the activity's getIntent() returns it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<Activity>) cls, intent);
        Entry entry = new Entry(controller, requester, requestCode);
        stack.add(entry);
        // setup drives the full create, start, resume sequence and makes the activity visible
        // before the event describes its window.
        controller.setup();
        // Logged after setup, so the description shows what the first layout puts on screen.
        event("activity: " + cls.getName() + extras(intent) + (requestCode >= 0 ? " (for result " + requestCode + ")" : "")
                + "\n  " + describe(entry.activity().getWindow().getDecorView()));
        return entry;
    }

    /** Launches the app's activities the app started since the last call, in the order they were started. */
    private void launchStarted() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        // The shadow hands intents out newest first. Inserting each at index 0 restores start
        // order.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(0, next);
        }
        // Also returns before the for-result queue is read, so those records wait until an intent
        // arrives.
        if (intents.isEmpty()) return;
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        // All intents drained in this step are attributed to the top non-finishing activity as it
        // stands now.
        Entry requester = top();
        if (requester != null) {
            ShadowActivity shadow = shadowOf(requester.activity());
            ShadowActivity.IntentForResult r;
            // Drains the requester's for-result queue completely, so old records cannot match
            // later intents.
            while ((r = shadow.getNextStartedActivityForResult()) != null) {
                forResult.add(r);
            }
        }
        for (Intent intent : intents) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResult) {
                // Matched by identity against the intents drained above. When several records
                // match, the last one's request code wins.
                if (r.intent == intent) requestCode = r.requestCode;
            }
            Class<? extends Activity> cls = ownActivity(intent);
            Activity launched = null;
            if (cls == null) {
                // Intents for other apps or the system are recorded and logged but never launched.
                event("started: " + intent.getAction() + " " + intent.getDataString()
                        + (intent.getType() == null ? "" : " type " + intent.getType()) + extras(intent)
                        + " (not an activity of the app; not launched)");
            } else {
                Entry existing = reusable(cls, intent);
                if (existing != null) {
                    // newIntent delivers the intent to the existing instance, which keeps its
                    // place on the stack.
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
            // An explicit component counts only when it names this app's package.
            if (intent.getComponent().getPackageName().equals(app.getPackageName())) name = intent.getComponent().getClassName();
        } else {
            // Implicit intents are resolved through the package manager, which knows the
            // manifest's intent filters.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
            }
        }
        if (name == null) return null;
        try {
            // Loads and initializes the class. A name that is not an Activity subclass, or cannot
            // be loaded, yields null, so the intent is reported as not launched.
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
            // The manifest's launch mode for the class decides whether an instance is reused.
            info = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Entry e : stack) {
            if (e.activity().getClass() != cls || e.activity().isFinishing()) continue;
            // singleTask and singleInstance reuse the first live instance anywhere in the stack.
            // singleTop reuses one only when it is the current top. Standard mode never reuses.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && e == top())) {
                return e;
            }
        }
        return null;
    }

    /** Destroys finished activities, hands their result to the requester and resumes the one below. */
    private void closeFinished() {
        // Walks from the top down, so several activities finishing in one step close top first.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.activity();
            // Entries that are neither finishing nor destroyed stay untouched.
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            stack.remove(i);
            // An activity already destroyed is just dropped: no lifecycle calls, no result, no
            // event.
            if (a.isDestroyed()) continue;
            // The platform pauses an activity before stopping it, so a top that was never paused
            // is paused here.
            if (!e.paused) e.controller.pause();
            ShadowActivity shadow = shadowOf(a);
            String result = "";
            // Only activities started for a result report a result code and extras.
            if (e.requestCode >= 0) {
                result = " result " + shadow.getResultCode() + extras(shadow.getResultIntent());
            }
            event("finished: " + a.getClass().getName() + result);
            // The result goes back only while the requester is still on the stack. A requester
            // that already closed gets nothing.
            if (e.requestCode >= 0 && e.requester != null && stack.contains(e.requester)) {
                // onActivityResult reaches the requester before it resumes, matching the
                // platform's order.
                shadowOf(e.requester.activity()).callOnActivityResult(e.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            Entry now = top();
            // The new top is resumed before the finished activity is stopped and destroyed,
            // following the platform's order.
            if (now != null && now.paused) {
                now.controller.resume();
                now.paused = false;
            }
            e.controller.stop().destroy();
            // Keeps the index inside the shrunken list, so after the loop's decrement the entry
            // that was just below is examined.
            i = Math.min(i, stack.size());
        }
    }

    private static String extras(Intent intent) {
        if (intent == null) return "";
        Bundle b = intent.getExtras();
        // Null intents, and intents without extras or with empty extras, add nothing to the event
        // line.
        if (b == null || b.isEmpty()) return "";
        StringBuilder s = new StringBuilder(" {");
        for (String key : b.keySet()) {
            // A length over 2 means a pair already follows " {". Extras a=1 and b=x give " {a=1,
            // b=x}", in the Bundle's key order.
            if (s.length() > 2) s.append(", ");
            s.append(key).append('=').append(b.get(key));
        }
        return s.append('}').toString();
    }

    // ---------------------------------------------------------------- toasts and dialogs

    private void noteToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only toasts past the already-seen count are reported.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            event("toast: " + toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
    }

    /** The text of a shown toast. */
    public static String toastText(Toast toast) {
        try {
            // The shadow keeps a toast's text in a private field, read here by reflection.
            ShadowToast shadow = Shadow.extract(toast);
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            Object value = text.get(shadow);
            if (value != null) return value.toString();
        } catch (ReflectiveOperationException e) {
            // fall through to the view
        }
        // A toast with a custom view and no text is described by the views it shows.
        return toast.getView() == null ? "" : describe(toast.getView());
    }

    private void noteNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add is false for notifications already reported, so each object is logged once. A
            // missing title or text appears as "null".
            if (notifications.add(n)) {
                event("notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        // Lists every toast shown so far, not just those since the last step.
        for (Toast toast : shadowOf(app).getShownToasts()) texts.add(toastText(toast));
        return texts;
    }

    private void noteDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            boolean showing = d.isShowing();
            // A first sighting has no previous value, so a dialog already showing is reported as
            // opened. A dialog shown, closed and shown again is reported each time.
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
            // Dialogs that were shown and then dismissed are left out.
            if (d.isShowing()) list.add(d);
        }
        return list;
    }

    public static String describeDialog(Dialog d) {
        // An empty or missing title is omitted from the description.
        CharSequence title = ((ShadowDialog) Shadow.extract(d)).getTitle();
        String head = d.getClass().getSimpleName() + (title == null || title.length() == 0 ? "" : " \"" + title + "\"");
        return head + "\n  " + describe(d.getWindow().getDecorView());
    }

    // ---------------------------------------------------------------- windows and taps

    /** The front-most visible window's root view (an activity's or a dialog's), or null. */
    public View frontWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Later entries in the window list were added later. Scanning from the end finds the
        // front-most window that is visible and attached.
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
        // Matching ignores case and surrounding spaces on both sides.
        find(root, text.trim().toLowerCase(), exact, partial);
        // The first exact match in depth-first order wins. Partial matches count only when there
        // is just one: tap("ok") with "OK" and "Book" presses "OK", but tap("o") finds two
        // partials and presses nothing.
        View target = !exact.isEmpty() ? exact.get(0) : partial.size() == 1 ? partial.get(0) : null;
        // Walks up from the matched view to the first enabled ancestor that can be clicked, since
        // a label is often a child of the clickable container.
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (pressable(v)) {
                v.performClick();
                return true;
            }
        }
        // Also false when a match exists but neither it nor any ancestor is pressable.
        return false;
    }

    /** Enters text into the field of the front-most window whose hint shows field; false when there is none. */
    public boolean type(String field, String text) {
        // Matches the first shown EditText, in depth-first order, whose lowercased hint contains
        // the field words.
        EditText e = frontWindow() == null ? null : field(frontWindow(), field.trim().toLowerCase());
        // Sets the text directly, without key events. Text watchers still see the change.
        if (e != null) e.setText(text);
        return e != null;
    }

    private static EditText field(View v, String hint) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return null;
        if (v instanceof EditText && String.valueOf(((EditText) v).getHint()).toLowerCase().contains(hint)) return (EditText) v;
        // For a view that is not a group, the loop condition fails at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i), hint);
            if (e != null) return e;
        }
        return null;
    }

    /** Presses (and releases) the back key in the front-most dialog, else in the top activity. */
    public void back() {
        View root = frontWindow();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        for (Dialog d : showingDialogs()) {
            // The dialog gets the key only when its window is the front-most one. Otherwise the
            // top non-finishing activity gets it.
            if (d.getWindow().getDecorView() == root) {
                d.dispatchKeyEvent(down);
                d.dispatchKeyEvent(up);
                return;
            }
        }
        Entry top = top();
        if (top != null) {
            top.activity().dispatchKeyEvent(down);
            top.activity().dispatchKeyEvent(up);
        }
    }

    private static void find(View v, String text, List<View> exact, List<View> partial) {
        // Hidden views and everything below them cannot be tapped.
        if (!v.isShown()) return;
        String label = label(v);
        if (label != null) {
            String l = label.trim().toLowerCase();
            // An empty search matches only views whose trimmed label is empty, and never as a
            // partial match.
            if (l.equals(text)) exact.add(v);
            else if (!text.isEmpty() && l.contains(text)) partial.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, exact, partial);
        }
    }

    private static String label(View v) {
        // EditText is excluded so typed text never counts as a label. An empty TextView falls back
        // to its content description.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        return v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    private static boolean pressable(View v) {
        // A Button counts as pressable even without a click listener.
        return v.isEnabled() && (v.hasOnClickListeners() || v instanceof Button);
    }

    /** What a player sees in a window: texts, input fields, buttons (in brackets), web pages. */
    public static String describe(View root) {
        List<String> texts = new ArrayList<>();
        List<String> fields = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        // Lists are filled in depth-first order, so items appear in layout order within each
        // section.
        collect(root, false, texts, fields, buttons, pages);
        StringBuilder s = new StringBuilder();
        append(s, "texts", texts);
        append(s, "fields", fields);
        append(s, "buttons", buttons);
        append(s, "web", pages);
        // Sections keep a fixed order and are joined with " | ", for example texts: "Hello" |
        // buttons: [OK].
        return s.length() == 0 ? "(nothing shown)" : s.toString();
    }

    private static void collect(View v, boolean inPressable, List<String> texts, List<String> fields,
                                List<String> buttons, List<String> pages) {
        // Views that are INVISIBLE or GONE are skipped with their subtrees. Only the view's own
        // flag is checked here, not its parents'.
        if (v.getVisibility() != View.VISIBLE) return;
        // Pressability is inherited, so a text inside a clickable layout is listed as a button.
        boolean pressable = inPressable || pressable(v);
        if (v instanceof WebView) {
            pages.add(String.valueOf(((WebView) v).getUrl()));
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            // A field shows its typed text in quotes, or else its hint without quotes.
            fields.add(e.getText().length() > 0 ? "\"" + e.getText() + "\"" : String.valueOf(e.getHint()));
        } else if (v instanceof TextView || v instanceof ImageView || v.getContentDescription() != null) {
            String label = label(v);
            if (label != null && !label.trim().isEmpty()) {
                if (pressable) buttons.add("[" + label.trim() + "]");
                else texts.add("\"" + label.trim() + "\"");
            }
        }
        // A WebView's own children are not walked; only its URL is listed.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), pressable, texts, fields, buttons, pages);
        }
    }

    private static void append(StringBuilder s, String name, List<String> items) {
        if (items.isEmpty()) return;
        // Sections after the first are separated by " | ".
        if (s.length() > 0) s.append(" | ");
        s.append(name).append(": ").append(String.join(" ", items));
    }

    // ---------------------------------------------------------------- the game script's calls

    /** Calls MainActivity's public method name with words for its arguments (as Unity's scripts do); returns its result. */
    public Object call(String name, String... args) throws Exception {
        MainActivity game = game();
        // Fails early, because without a running game there is no target and no Activity argument
        // to pass.
        if (game == null) throw new IllegalStateException("the game activity is not running");
        return invoke(game.getClass(), game, name, Arrays.asList(args));
    }

    /**
     * Calls the public method name of the class (static, else on its getInstance()) with words for
     * its arguments, as a game's scripts call an SDK class; returns its result.
     */
    public Object callClass(String className, String name, List<String> words) throws Exception {
        Class<?> cls = Class.forName(className, true, app.getClassLoader());
        for (Method m : cls.getMethods()) {
            // If any public static method has this name, only static overloads are tried.
            // Otherwise the call goes to the instance returned by getInstance().
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) return invoke(cls, null, name, words);
        }
        return invoke(cls, cls.getMethod("getInstance").invoke(null), name, words);
    }

    /**
     * Words become the parameters as Unity's AndroidJavaObject.Call passes them: int, long, boolean, String,
     * a List from a comma-separated word; an Activity or Context parameter gets the game activity and an
     * interface parameter a listener that notes each call it receives; neither takes a word.
     */
    private Object invoke(Class<?> cls, Object target, String name, List<String> words) throws Exception {
        String problem = "no public method " + name;
        // Tries the public overloads in getMethods order. The first whose parameters use up
        // exactly all the words is invoked: words 3 and true fit m(Context, int, boolean) as game,
        // 3, true, while m(int) is skipped because a word is left over.
        for (Method m : cls.getMethods()) {
            // Static methods are tried only without a target, instance methods only with one.
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers()) != (target == null)) continue;
            Object[] values = new Object[m.getParameterCount()];
            int used = 0;
            try {
                for (int i = 0; i < values.length; i++) {
                    Class<?> p = m.getParameterTypes()[i];
                    // Matches Activity and Context parameters when the running game is an instance
                    // of them. Without a game, nothing matches here.
                    if (p.isInstance(game())) values[i] = game();
                    else if (p.isInterface() && !p.isAssignableFrom(ArrayList.class)) values[i] = listener(p);
                    else values[i] = convert(p, words.get(used++));
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                // -1 never equals a word count, so too few words or a failed conversion marks this
                // overload unusable. NumberFormatException is an IllegalArgumentException, so it
                // lands here too.
                used = -1;
            }
            if (used != words.size()) {
                // Keeps the most recent mismatch, so the final exception names the last overload
                // tried.
                problem = name + Arrays.toString(m.getParameterTypes()) + " can't take " + words;
                continue;
            }
            try {
                return m.invoke(target, values);
            } catch (InvocationTargetException e) {
                // Unwraps the method's own exception so callers see it directly rather than
                // wrapped.
                Throwable cause = e.getCause();
                if (cause instanceof Exception) throw (Exception) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw e;
            }
        }
        throw new NoSuchMethodException(problem);
    }

    private static Object convert(Class<?> p, String word) {
        if (p == String.class) return word;
        if (p == int.class || p == Integer.class) return Integer.parseInt(word);
        if (p == long.class || p == Long.class) return Long.parseLong(word);
        // parseBoolean gives true only for "true" in any case. Every other word gives false.
        if (p == boolean.class || p == Boolean.class) return Boolean.parseBoolean(word);
        // The word is split on commas: "a,b" becomes [a, b], and an empty word becomes one empty
        // string.
        if (p.isAssignableFrom(ArrayList.class)) return new ArrayList<>(Arrays.asList(word.split(",")));
        throw new IllegalArgumentException("no word converts to " + p.getName());
    }

    /** A listener of the interface that notes each call with its arguments. */
    private Object listener(Class<?> type) {
        // The proxy is built in the interface's own class loader.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are answered locally, so the proxy can be compared, hashed and
                // printed without creating events.
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            // Queued rather than logged directly, because the app may call the listener from a
            // worker thread.
            fromWorkers.add("listener: " + type.getSimpleName() + "." + m.getName() + show(args == null ? new Object[0] : args));
            Class<?> r = m.getReturnType();
            // Returns false for boolean, zero for other primitives, and null otherwise, so callers
            // that unbox a result do not fail.
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /** A value as text: arrays and lists element by element, byte[] as its length and text, the app's beans by their fields. */
    public static String show(Object value) {
        if (value == null) return "null";
        // Bytes are decoded with the platform's default charset.
        if (value instanceof byte[]) return ((byte[]) value).length + " bytes: " + new String((byte[]) value);
        // Arrays are shown like lists, element by element, recursively.
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(show(item));
            return "(" + String.join(", ", items) + ")";
        }
        String name = value.getClass().getName();
        try {
            // Library classes, and classes with their own toString, print as themselves. Other
            // classes are listed field by field.
            if (name.startsWith("java") || name.startsWith("android") || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return String.valueOf(value);
            }
            StringBuilder s = new StringBuilder(value.getClass().getSimpleName()).append('{');
            // Only fields declared by the value's own class are listed, not inherited ones. A bean
            // with a=1 and b="x" shows as Bean{a=1, b=x}.
            for (Field f : value.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                // The separator is skipped right after the opening brace, so the first field gets
                // no comma.
                s.append(s.charAt(s.length() - 1) == '{' ? "" : ", ").append(f.getName()).append('=').append(f.get(value));
            }
            return s.append('}').toString();
        } catch (ReflectiveOperationException e) {
            // If a field cannot be read, the value's plain toString is used instead.
            return String.valueOf(value);
        }
    }
}
