package com.ixletix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import com.ixletix.stubs.bead.Bead;
import com.ixletix.stubs.server.StubServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: Robolectric, as the phone, creates the app from its manifest and starts its launcher
 * activity; then one command a line from standard input acts as the user (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) throws Exception {
        if (!new File("").getAbsolutePath().equals("/")) {
            System.exit(asOnAPhone());
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false"); // as surefire's argLine
        try {
            Class.forName("com.ixletix.DIApplication");
        } catch (ClassNotFoundException e) {
            System.out.println("The app (com.ixletix.DIApplication) is not in the build yet (README).");
            return;
        }
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * The app runs where the working directory is "/", as on a phone (the DFU library finds its zip's entries
     * by it, README): the start runs itself again in a JVM started there, on its classpath and with its
     * ixletix.* and robolectric.* settings; ixletix.dir names where the start was run, for what it reads
     * from there (the server stand-in's content, the files given to pick). Returns that JVM's exit code.
     */
    private static int asOnAPhone() throws Exception {
        System.getProperties().putIfAbsent("ixletix.dir", System.getProperty("user.dir"));
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp"));
        List<String> cp = new ArrayList<>();
        for (java.net.URL u : ((java.net.URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            cp.add(new File(u.toURI()).getPath());
        }
        cmd.add(String.join(File.pathSeparator, cp));
        System.getProperties().forEach((k, v) -> {
            if (k.toString().startsWith("ixletix.") || k.toString().startsWith("robolectric.")) cmd.add("-D" + k + "=" + v);
        });
        cmd.add(Launch.class.getName());
        return new ProcessBuilder(cmd).directory(new File("/")).inheritIO().start().waitFor();
    }

    /** The activities on the screen's back stack, the last on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /** The last request for a result that went to another app (the gallery), and the activity that asked. */
    private ShadowActivity.IntentForResult outside;
    private Activity outsideFrom;

    /** The server stand-in, one for the whole run. */
    public static StubServer server;
    private static final StringBuffer printed = new StringBuffer();

    /** The last PIN the server stand-in printed for this e-mail, as the user reads it. */
    public static String pinFor(String email) {
        Matcher m = Pattern.compile("PIN for " + Pattern.quote(email) + ": (\\d+)").matcher(printed);
        String pin = null;
        while (m.find()) pin = m.group(1);
        return pin;
    }

    @Test
    public void launch() throws Exception {
        if (!begin()) return;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                if (!command(line)) System.out.println("commands: screen, tap ID|TEXT, tap ID N, type ID TEXT, swipe ID [back], turn VALUE, date YYYY-MM-DD, pick FILE, back, wait SECONDS, call ring|answer|end, clock HH:MM, quit, bead turn N|walk N|cross|shake|show|away|near|battery N|status");
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    /** Starts the server stand-in and the app's launcher; false when the launcher isn't built. */
    public boolean begin() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("The app's launcher " + name + " is not in the build yet (README).");
            return false;
        }
        if (server == null) {
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    printed.append((char) b);
                }
            }, true));
            server = new StubServer(0).start();
            System.setProperty("ixletix.server", server.getBaseUrl());
            System.out.println("server stand-in at " + server.getBaseUrl() + " (it prints the PINs it mails)");
        }
        // the app runs in its main process, named after its package as on a phone (Robolectric leaves the
        // manifest's process name empty and names the process otherwise, so WorkManager ignored every request);
        // what WorkManager and the start-up library kept from an earlier run in this JVM (a test before)
        // goes, as the phone starts the process afresh
        if (ctx.getApplicationInfo().processName == null) ctx.getApplicationInfo().processName = ctx.getPackageName();
        ShadowApplication.setProcessName(ctx.getApplicationInfo().processName);
        for (String[] f : new String[][] {{"androidx.startup.AppInitializer", "sInstance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // as on a phone, every content provider of the app (the libraries' start-up ones too) is created
        for (ProviderInfo p : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ContentProviderClient c = ctx.getContentResolver().acquireContentProviderClient(p.authority.split(";")[0]);
            if (c != null) c.close();
        }
        // the user grants what the app asks for, and the phone's network is up
        String[] asked = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf((Application) ctx).grantPermissions(asked);
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true); // a phone takes calls
        Bead.putInReach(ctx);
        TimeZone.setDefault(null); // the phone's wall clock starts as the host's
        android.icu.util.TimeZone.setICUDefault(null); // the calendars' (ICU's), which keeps the zone it read first, too
        hostZone = TimeZone.getDefault();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start(new ShadowActivity.IntentForResult(main.setClassName(ctx, name), -1, null));
        settle();
        screen();
        return true;
    }

    /** Runs commands as a user would, each as if typed to the start. */
    public void run(String... lines) throws Exception {
        for (String line : lines) {
            if (!command(line)) throw new IllegalArgumentException(line);
        }
    }

    public boolean command(String line) throws Exception {
        boolean known = act(line);
        settle();
        return known;
    }

    private boolean act(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "screen": screen(); return true;
            case "tap": {
                String key = line.substring(4).trim();
                View v = find(key);
                if (v == null && key.matches(".* \\d+")) {
                    // the N-th shown clickable view inside a view: a list's row, a bottom bar's tab
                    View in = find(key.substring(0, key.lastIndexOf(' ')));
                    List<View> items = new ArrayList<>();
                    if (in != null) clickables(in, items);
                    int n = Integer.parseInt(key.substring(key.lastIndexOf(' ') + 1));
                    v = n >= 1 && n <= items.size() ? items.get(n - 1) : null;
                }
                // as a finger: what lies over the view's place takes the touch instead
                String covered = v == null ? null : cover(v);
                if (covered != null) {
                    System.out.println(covered + ", left untouched: " + key);
                    return true;
                }
                // the nearest view that takes clicks, the text's row for instance; none if one is disabled
                for (View t = v; t != null; t = parent(t)) {
                    if (!t.isEnabled()) {
                        System.out.println("not enabled, left untouched: " + key);
                        return true;
                    }
                }
                for (View t = v; t != null; t = parent(t)) {
                    if (t.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) t.getParent();
                        int at = list.getPositionForView(t);
                        list.performItemClick(t, at, list.getItemIdAtPosition(at));
                        return true;
                    }
                    if (t.hasOnClickListeners() || t.isClickable()) {
                        v = t;
                        break;
                    }
                }
                if (v == null) System.out.println("no such view: " + key);
                else v.performClick();
                return true;
            }
            case "type": {
                View v = find(w[1]);
                if (!(v instanceof EditText)) System.out.println("no such field: " + w[1]);
                else ((EditText) v).setText(w.length > 2 ? w[2] : "");
                return true;
            }
            case "back": {
                // as the phone's back key: to the dialog or pop-up on top first, else through the activity
                View over = windows().get(0);
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (over != top().getWindow().getDecorView()) over.dispatchKeyEvent(key);
                    else top().dispatchKeyEvent(key);
                }
                return true;
            }
            case "pick": {
                // as the phone's gallery: the file the user names answers the app's pending request for an image
                File f = java.nio.file.Paths.get(System.getProperty("ixletix.dir", "")).resolve(line.substring(5).trim()).toFile().getAbsoluteFile();
                if (outside == null || outsideFrom.isDestroyed() || !"image/*".equals(outside.intent.getType())) System.out.println("no image asked for");
                else if (!f.isFile()) System.out.println("no such file: " + f);
                else {
                    shadowOf(outsideFrom).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                    outside = null;
                }
                return true;
            }
            case "turn": {
                // as a finger turns a shown wheel to one of its values: its value-change listener hears it
                String value = line.substring(5).trim();
                for (View window : windows()) {
                    List<NumberPicker> wheels = new ArrayList<>();
                    wheels(window, wheels);
                    for (NumberPicker p : wheels) {
                        for (int i = p.getMinValue(); i <= p.getMaxValue(); i++) {
                            if (!value.equalsIgnoreCase(shown(p, i))) continue;
                            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                            set.setAccessible(true);
                            set.invoke(p, i, true);
                            return true;
                        }
                    }
                }
                System.out.println("no shown wheel with " + value);
                return true;
            }
            case "date": {
                // as a finger picks a day on the shown calendar: its pager turns to the day's month, a touch on the day
                View days = find("day_picker_view_pager");
                DatePicker picker = null;
                for (View t = days; t != null; t = parent(t)) {
                    if (t instanceof DatePicker) picker = (DatePicker) t;
                }
                if (picker == null) {
                    System.out.println("no shown calendar");
                    return true;
                }
                String[] ymd = w[1].split("-");
                int year = Integer.parseInt(ymd[0]), month = Integer.parseInt(ymd[1]) - 1, day = Integer.parseInt(ymd[2]);
                // its earliest and latest days as the calendar counts them (its own calendar, in the phone's zone)
                android.icu.util.Calendar min = android.icu.util.Calendar.getInstance(), max = android.icu.util.Calendar.getInstance();
                min.setTimeInMillis(picker.getMinDate());
                max.setTimeInMillis(picker.getMaxDate());
                int at = year * 10000 + month * 100 + day;
                if (at < min.get(Calendar.YEAR) * 10000 + min.get(Calendar.MONTH) * 100 + min.get(Calendar.DAY_OF_MONTH)
                        || at > max.get(Calendar.YEAR) * 10000 + max.get(Calendar.MONTH) * 100 + max.get(Calendar.DAY_OF_MONTH)) {
                    System.out.println("not offered by the calendar, left untouched: " + w[1]);
                    return true;
                }
                com.android.internal.widget.ViewPager months = (com.android.internal.widget.ViewPager) days;
                months.setCurrentItem((year - min.get(Calendar.YEAR)) * 12 + month - min.get(Calendar.MONTH), false);
                settle(); // the month's page is laid out
                CharSequence shown = months.getAdapter().getPageTitle(months.getCurrentItem());
                for (int i = 0; i < months.getChildCount(); i++) {
                    View page = months.getChildAt(i);
                    Method label = page.getClass().getMethod("getMonthYearLabel"), bounds = page.getClass().getMethod("getBoundsForDay", int.class, Rect.class);
                    label.setAccessible(true);
                    bounds.setAccessible(true);
                    Rect cell = new Rect();
                    if (!shown.equals(label.invoke(page)) || !(Boolean) bounds.invoke(page, day, cell)) continue;
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell.exactCenterX(), cell.exactCenterY(), 0));
                    }
                }
                return true;
            }
            case "call": {
                // the phone's call state changes and the system tells the apps
                int state = w[1].equals("ring") ? TelephonyManager.CALL_STATE_RINGING
                        : w[1].equals("answer") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
                String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                        : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
                Context ctx = top().getApplicationContext();
                shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
                ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra));
                return true;
            }
            case "swipe": {
                View v = find(w[1]);
                int by = w.length > 2 && w[2].equals("back") ? -1 : 1;
                if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + by);
                else if (v instanceof RecyclerView) v.scrollBy(by * v.getWidth(), 0);
                else System.out.println("no such pager or list: " + w[1]);
                return true;
            }
            case "rotate": stack.get(stack.size() - 1).recreate(); settle(); screen(); return true; // the system makes the screen again from its saved state
            case "clock": clock(w[1]); return true;
            case "wait": pass((long) (Double.parseDouble(w[1]) * 1000)); screen(); return true;
            default: {
                String a = Bead.command(line);
                if (a != null) System.out.println(a);
                return a != null;
            }
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(ShadowActivity.IntentForResult r) throws Exception {
        Class<?> cls = Class.forName(r.intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, r.intent);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(c);
        requests.add(r);
        c.setup();
    }

    /** Runs the main looper, then follows the activities the app started or finished. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            for (View w : windows()) endPagerScrolls(w);
            ShadowLooper.idleMainLooper();
            runServices();
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                if (next.intent.getComponent() == null) {
                    System.out.println("(intent for another app: " + next.intent + ")");
                    if (next.requestCode >= 0) {
                        outside = next;
                        outsideFrom = top();
                    }
                } else start(next);
                continue;
            }
            // activities the app finished beneath the top one (a splash, a screen it replaced) go
            for (int k = stack.size() - 2; k >= 0; k--) {
                if (stack.get(k).get().isFinishing()) {
                    stack.remove(k).destroy();
                    requests.remove(k);
                }
            }
            if (!top().isFinishing()) return;
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            ShadowActivity.IntentForResult asked = requests.remove(requests.size() - 1);
            Activity child = done.get();
            done.pause().stop().destroy();
            if (stack.isEmpty()) {
                System.out.println("(the app closed its last screen)");
                return;
            }
            if (asked.requestCode >= 0) {
                shadowOf(top()).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            }
            stack.get(stack.size() - 1).start().resume();
        }
    }

    /** As the phone's frames would: a pager's scroll to its new page runs to its end (Robolectric draws no frames). */
    private static void endPagerScrolls(View v) throws ReflectiveOperationException {
        if (v instanceof ViewPager) {
            java.lang.reflect.Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            android.widget.Scroller scroller = (android.widget.Scroller) f.get(v);
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                v.scrollTo(scroller.getFinalX(), v.getScrollY());
                v.computeScroll();
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) endPagerScrolls(((ViewGroup) v).getChildAt(i));
    }

    private void pass(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** How far the phone's clock is ahead of the host's, and how far it was when each alarm or work was armed. */
    private long ahead;
    private final Map<Object, Long> armedAhead = new HashMap<>();

    /**
     * Lets the phone's clock run on to the next HH:MM and through that minute, the phone asleep as in a
     * pocket: the alarms the app set and its WorkManager work due by then wake it in time order; the app's
     * timers, which count while it is awake, wait. The app reads the host's clock, which the start can't
     * move: what it arms is counted from where the phone's clock had got to (README).
     */
    private void clock(String hhmm) throws Exception {
        Calendar at = Calendar.getInstance(hostZone);
        long host = at.getTimeInMillis();
        at.setTimeInMillis(host + ahead);
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.split(":")[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(hhmm.split(":")[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= host + ahead) at.add(Calendar.DATE, 1);
        long until = at.getTimeInMillis() + 59999;
        Context ctx = ApplicationProvider.getApplicationContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        WorkManagerImpl wm = WorkManagerImpl.getInstance(ctx);
        List<String> ran = new ArrayList<>();
        for (int n = 0; n < 1000; n++) {
            long phone = System.currentTimeMillis() + ahead, due = until + 1;
            ShadowAlarmManager.ScheduledAlarm alarm = null;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                long t = a.getType() == AlarmManager.RTC || a.getType() == AlarmManager.RTC_WAKEUP
                        ? a.getTriggerAtMs() + armedAhead.computeIfAbsent(a, k -> a.getIntervalMs() > 0 ? 0 : ahead)
                        : phone + a.getTriggerAtMs() - SystemClock.elapsedRealtime();
                if (t < due) {
                    alarm = a;
                    due = t;
                }
            }
            WorkSpec work = null;
            for (WorkSpec w : offMain(() -> wm.getWorkDatabase().workSpecDao().getAllEligibleWorkSpecsForScheduling(1000))) {
                long t = w.calculateNextRunTime() + armedAhead.computeIfAbsent(w.id, k -> ahead);
                if (t < due && !ran.contains(w.id)) {
                    work = w;
                    due = t;
                }
            }
            if (due > until) break;
            if (due > phone) sleep(due - phone);
            if (work == null) {
                alarms.fireAlarm(alarm);
                settle();
                continue;
            }
            // the work's delay is over: WorkManager, which counts by the host's clock, runs it now
            WorkSpec w = work;
            ran.add(w.id);
            offMain(() -> {
                wm.getWorkDatabase().workSpecDao().setLastEnqueueTime(w.id, w.lastEnqueueTime - (w.calculateNextRunTime() - System.currentTimeMillis()));
                Schedulers.schedule(wm.getConfiguration(), wm.getWorkDatabase(), wm.getSchedulers());
                return null;
            });
            for (int i = 0; i < 100 && !offMain(() -> wm.getWorkDatabase().workSpecDao().getWorkSpec(w.id)).state.isFinished(); i++) pass(100);
        }
        sleep(Math.max(0, until - System.currentTimeMillis() - ahead));
        settle();
        screen();
    }

    private TimeZone hostZone;

    /**
     * The phone sleeps that long, its clock moving on. The app reads the time of day from the host's clock
     * through the default time zones (Java's, and ICU's that the calendars read): the zone carries the time
     * and the days the phone's clock is ahead, so the app sees the phone's date and time of day.
     */
    private void sleep(long ms) {
        ShadowSystemClock.simulateDeepSleep(java.time.Duration.ofMillis(ms));
        ahead += ms;
        int zone = (int) (hostZone.getOffset(System.currentTimeMillis()) + ahead);
        String id = Math.abs(zone) <= 18 * 3600000 ? TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds(zone / 60000 * 60)).getID() : "GMT";
        TimeZone.setDefault(new java.util.SimpleTimeZone(zone, id));
        android.icu.util.TimeZone.setICUDefault(new android.icu.util.SimpleTimeZone(zone, id));
    }

    /** WorkManager's database refuses the main thread. */
    private static <T> T offMain(Callable<T> c) throws Exception {
        return DB.submit(c).get();
    }

    private static final java.util.concurrent.ExecutorService DB = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "the start's WorkManager reader");
        t.setDaemon(true);
        return t;
    });

    private final Map<ServiceController<? extends Service>, Integer> services = new HashMap<>();
    private int startId;

    /** As the phone: a service that stopped goes; then creates and starts the services the app started. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Application app = (Application) ApplicationProvider.getApplicationContext();
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        for (Iterator<Map.Entry<ServiceController<? extends Service>, Integer>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ServiceController<? extends Service>, Integer> e = it.next();
            ShadowService s = shadowOf(e.getKey().get());
            if (s.isStoppedBySelf() || s.getStopSelfId() == e.getValue() || s.getStopSelfResultId() == e.getValue()
                    || stopped.contains(e.getKey().get().getClass().getName())) {
                it.remove();
                e.getKey().destroy();
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName c = i.getComponent();
            if (c == null || !c.getPackageName().equals(app.getPackageName())) continue;
            ServiceController<? extends Service> s = null;
            for (ServiceController<? extends Service> r : services.keySet()) if (r.get().getClass().getName().equals(c.getClassName())) s = r;
            if (s == null) s = Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), i).create();
            services.put(s, ++startId);
            s.withIntent(i).startCommand(0, startId);
        }
    }

    /** The windows over the top screen (its dialogs, pop-up menus), the top-most first, then the screen. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        View screen = top().getWindow().getDecorView();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) views.get(global));
            for (int i = all.size() - 1; i > all.indexOf(screen); i--) {
                if (all.get(i).getVisibility() == View.VISIBLE) out.add(all.get(i));
            }
            List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                View d = dialogs.get(i).getWindow().getDecorView();
                if (dialogs.get(i).isShowing() && !out.contains(d)) out.add(d);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        out.add(screen);
        return out;
    }

    /**
     * A shown view by its id name, else by its text (a number is a text). Where several are, as a finger:
     * the top-most on the screen of those it can touch, else the one on top.
     */
    public View find(String key) {
        boolean number = key.matches("\\d+"); // getIdentifier would take it as an id's own number
        int id = number ? 0 : top().getResources().getIdentifier(key, "id", top().getPackageName());
        if (id == 0 && !number) id = top().getResources().getIdentifier(key, "id", "android");
        for (int by : id == 0 ? new int[] {0} : new int[] {id, 0}) {
            List<View> found = new ArrayList<>();
            for (View w : windows()) find(w, by, key, found);
            View best = found.isEmpty() ? null : found.get(0);
            int bestY = Integer.MAX_VALUE;
            int[] at = new int[2];
            for (View v : found) {
                v.getLocationOnScreen(at);
                if (at[1] < bestY && over(v) == null) {
                    best = v;
                    bestY = at[1];
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    private static void find(View v, int id, String text, List<View> out) {
        if (!shown(v)) return;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) find(g.getChildAt(i), id, text, out);
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) out.add(v);
    }

    /** Visible, and not on a pager's page off the screen (swipe brings the next). */
    private static boolean shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (!(v.getParent() instanceof ViewPager)) return true;
        View pager = (View) v.getParent();
        return v.getRight() > pager.getScrollX() && v.getLeft() < pager.getScrollX() + pager.getWidth();
    }

    /**
     * What takes a finger's touch on the view's place instead of it: a window over its own (a dialog, a
     * pop-up), else the view over it that Android hands the touch to; null where the view gets it. A view
     * that scrolling would bring into sight is scrolled to first.
     */
    private String cover(View v) throws Exception {
        String window = windowOver(v);
        if (window != null) return window;
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // a list or grid scrolls as a finger would move it, by what of the view lies outside it
        int[] at = new int[2], in = new int[2];
        for (View a = parent(v); a != null; a = parent(a)) {
            if (a instanceof AbsListView) {
                v.getLocationInWindow(at);
                a.getLocationInWindow(in);
                int below = at[1] + v.getHeight() - (in[1] + a.getHeight() - a.getPaddingBottom()), above = in[1] + a.getPaddingTop() - at[1];
                ((AbsListView) a).scrollListBy(above > 0 ? -above : Math.max(0, Math.min(below, -above)));
            }
        }
        ShadowLooper.idleMainLooper();
        return over(v);
    }

    private String windowOver(View v) {
        for (View w : windows()) {
            if (w == v.getRootView()) break;
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                return "covered by the window over it" + firstText(w);
            }
        }
        return null;
    }

    /** What takes a finger's touch at the view's centre where it lies now, as cover says; "off the screen" where that is. */
    private String over(View v) {
        String window = windowOver(v);
        if (window != null) return window;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        for (View a = v; a != null; a = parent(a)) {
            a.getLocationInWindow(at);
            if (x < at[0] || y < at[1] || x >= at[0] + a.getWidth() || y >= at[1] + a.getHeight()) return "off the screen";
        }
        View hit = hit(v.getRootView(), x, y);
        if (hit == null || holds(hit, v) || holds(v, hit)) return null;
        View over = hit;
        while (!holds(parent(over), v)) over = parent(over);
        return "covered by " + over.getClass().getSimpleName() + idName(over) + firstText(over);
    }

    /** The view that takes a touch at (x, y) of v's place, as Android hands a touch down: the top-most child there first. */
    private static View hit(View v, float x, float y) {
        if (!shown(v) || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) children.add(g.getChildAt(i));
            children.sort(java.util.Comparator.comparing(View::getZ)); // the drawing order within one height
            for (int i = children.size() - 1; i >= 0; i--) {
                View c = children.get(i);
                View h = hit(c, x + g.getScrollX() - c.getLeft() - c.getTranslationX(), y + g.getScrollY() - c.getTop() - c.getTranslationY());
                if (h != null) return h;
            }
        }
        if (v.isClickable() || v.isLongClickable() || v instanceof AdapterView) return v;
        try {
            // a touch listener takes it too
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null) return null;
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(listeners) != null ? v : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View parent(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    /** a is b or holds it. */
    private static boolean holds(View a, View b) {
        for (View t = b; t != null; t = parent(t)) if (t == a) return true;
        return false;
    }

    /** The first text shown in a view, as ' (TEXT)'; empty if none. */
    private static String firstText(View v) {
        if (!shown(v)) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return " ('" + ((TextView) v).getText() + "')";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) return t;
        }
        return "";
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (!shown(v)) return;
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text a wheel shows for one of its values. */
    private static String shown(NumberPicker p, int value) {
        if (p.getDisplayedValues() != null) return p.getDisplayedValues()[value - p.getMinValue()];
        try {
            Method format = NumberPicker.class.getDeclaredMethod("formatNumber", int.class);
            format.setAccessible(true);
            return (String) format.invoke(p, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clickables(View v, List<View> out) {
        if (!shown(v)) return;
        if (v.hasOnClickListeners()) {
            out.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) clickables(g.getChildAt(i), out);
        }
    }

    private void screen() {
        System.out.print(screenText());
    }

    /** The screen as the start prints it: activity, shown views with id names and texts, windows over it. */
    public String screenText() {
        StringBuilder out = new StringBuilder("screen: " + top().getLocalClassName() + "\n");
        dump(top().getWindow().getDecorView().findViewById(android.R.id.content), "  ", out);
        List<View> over = windows();
        for (int i = over.size() - 2; i >= 0; i--) {
            out.append("window:\n");
            dump(over.get(i), "  ", out);
        }
        // the notifications the app posted, as the phone's notification shade shows them (those with a title or text)
        for (Notification n : shadowOf((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE), text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (title != null || text != null) out.append("notification: '" + (title == null ? "" : title) + "' '" + (text == null ? "" : text) + "'\n");
        }
        return out.toString();
    }

    /** ' #NAME' of a view's id; empty where it has none. */
    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return "";
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (!shown(v)) return;
        String id = idName(v);
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " '" + ((TextView) v).getText() + "'" : "";
        // a wheel shows its value (Robolectric's NumberPicker keeps the shown texts from its own text field)
        if (v instanceof NumberPicker) text = " '" + shown((NumberPicker) v, ((NumberPicker) v).getValue()) + "'";
        String checked = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [on]" : " [off]") : "";
        if (!id.isEmpty() || !text.isEmpty()) out.append(indent + v.getClass().getSimpleName() + id + text + checked + "\n");
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + (id.isEmpty() && text.isEmpty() ? "" : "  "), out);
        }
    }
}
