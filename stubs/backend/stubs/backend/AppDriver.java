package stubs.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of running the app under Robolectric (test code, not part of the app): starts the
 * backend stand-in, gives bindService the real UIService, starts the manifest's launcher activity,
 * runs the main looper while background work goes on, follows every started activity, and lets a
 * caller read the screen's texts, tap a text and save a picture of the screen. Used by the
 * Launcher and by the tests.
 *
 * Waiting: {@link #settle()} runs the main looper (advancing its clock with real time) until no
 * activity has started and the stand-in has had no request for stub.quietMs (default 2500 ms), at
 * most stub.maxWaitMs (default 60000 ms); at launch also until the launcher activity has finished.
 */
public class AppDriver {

    static final String UI_SERVICE = "com.zentetix.framework.UIService";

    public final Application app;
    public final Backend backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<ActivityController<? extends Activity>>();
    /** Intents started whose target is no activity of the app (browser, share, dial...). */
    public final List<Intent> outsideIntents = new ArrayList<Intent>();

    private Activity splash;
    /** For each opened activity: the intent that started it and the activity that started it. */
    private final java.util.Map<Activity, Object[]> origins = new java.util.HashMap<Activity, Object[]>();
    private final long quietMs = Long.getLong("stub.quietMs", 2500);
    private final long maxWaitMs = Long.getLong("stub.maxWaitMs", 60000);

    private AppDriver() {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
    }

    /** Starts the app as a user does: the launcher activity, then settles. */
    public static AppDriver launch() throws Exception {
        AppDriver d = new AppDriver();
        d.freshProcess();
        d.bindUIService();
        // the phones the app is made for report OpenGL ES 2, which its maps need
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // and a position: a last fix on the providers the app asks, in Milan near the stand-in's clubs
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(45.4781);
            fix.setLongitude(9.2270);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        Intent launch = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        // The launcher screen works in the background before its first request: wait for it to go.
        d.splash = d.open(launch);
        d.settle();
        d.splash = null;
        return d;
    }

    /** Robolectric keeps the app's statics between tests in one JVM; a new process has them unset. */
    private void freshProcess() throws Exception {
        Class<?> base = Class.forName("com.zentetix.framework.UIServiceBaseActivity");
        base.getField("uiServiceBounded").setBoolean(null, false);
        base.getField("uiservice").set(null, null);
        Class.forName(UI_SERVICE).getMethod("clearHistory").invoke(null);
        // singletons kept in a static field of their own type hold the previous process's context
        File classes = new File(base.getClassLoader().getResource("com/zentetix/framework/UIService.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile();
        resetSingletons(classes, classes, base.getClassLoader());
        Class<?> constants = Class.forName("com.zentetix.framework.IPConstants");
        constants.getField("app_settings").set(null, new java.util.HashMap<String, String>());
        constants.getField("ibeacons_settings").set(null, null);
    }

    private static void resetSingletons(File root, File dir, ClassLoader loader) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) { resetSingletons(root, f, loader); continue; }
            String path = root.toURI().relativize(f.toURI()).getPath();
            if (!path.endsWith(".class") || !path.startsWith("com/zentetix/")) continue;
            Class<?> cls = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, loader);
            // the Application object is the same for the whole test, as in a process
            if (android.app.Application.class.isAssignableFrom(cls)) continue;
            for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
                int m = field.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void bindUIService() throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(UI_SERVICE);
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
    }

    /** Builds the intent's activity (pausing the one below) or, for an outside target, records it. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            outsideIntents.add(intent);
            System.out.println("[driver] outside intent: " + intent);
            return null;
        }
        Activity caller = current();
        if (current() != null && stopped.add(top())) top().pause().stop();
        System.out.println("[driver] open " + cls.getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        origins.put(c.get(), new Object[]{intent, caller});
        return c.get();
    }

    /** Runs the main looper until the app is quiet; opens each activity started meanwhile. */
    public void settle() throws Exception {
        long start = System.currentTimeMillis(), quietSince = start, last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(1, now - last), TimeUnit.MILLISECONDS);
            last = now;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // the shadow hands out the most recent start first: open them in the order started
                List<Intent> started = new ArrayList<Intent>();
                for (; next != null; next = shadowOf(app).getNextStartedActivity()) started.add(0, next);
                for (Intent i : started) open(i);
                quietSince = System.currentTimeMillis();
                continue;
            }
            dropFinished();
            if (backend.busy(0) || (splash != null && !splash.isFinishing())) quietSince = now;
            if (now - quietSince >= quietMs || now - start >= maxWaitMs) break;
            Thread.sleep(20);
        }
    }

    /** Destroys finished activities on top and resumes the one that becomes visible. */
    private void dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                if (!stopped.remove(c)) c.pause().stop();
                c.destroy();
                stack.remove(i);
                deliverResult(c.get());
                dropped = true;
            }
        }
        if (dropped && !stack.isEmpty() && stopped.remove(top())) top().restart().resume();
    }

    /** Hands a finished activity's result to the activity that started it for a result, as Android does. */
    private void deliverResult(Activity finished) {
        Object[] origin = origins.remove(finished);
        if (origin == null || origin[1] == null) return;
        try {
            shadowOf((Activity) origin[1]).receiveResult((Intent) origin[0],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without startActivityForResult: no result to deliver
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity on screen, or null when the app has closed. */
    public Activity current() {
        dropFinished();
        return stack.isEmpty() ? null : top().get();
    }

    /** The dialog showing over the screen, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private List<View> roots() {
        List<View> r = new ArrayList<View>();
        if (dialog() != null) r.add(dialog().getWindow().getDecorView());
        if (current() != null) r.add(current().getWindow().getDecorView());
        return r;
    }

    /** The texts shown on the screen (dialog first), top to bottom in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View root : roots()) collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) out.add(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    /** A shown view whose text equals (else contains) the given text, ignoring case; null if none. */
    public TextView find(String text) {
        for (boolean exact : new boolean[]{true, false}) {
            for (View root : roots()) {
                TextView t = find(root, text.trim().toLowerCase(), exact);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static TextView find(View v, String text, boolean exact) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim().toLowerCase();
            if (exact ? t.equals(text) : t.contains(text)) return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text, exact);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Taps the shown text: the nearest clickable view holding it, or the AdapterView item holding
     * it; "&lt;back&gt;" presses back. Then settles.
     */
    public void tap(String text) throws Exception {
        if (text.equalsIgnoreCase("<back>")) {
            if (dialog() != null) dialog().onBackPressed();
            else current().onBackPressed();
            settle();
            return;
        }
        TextView target = find(text);
        if (target == null) throw new IllegalStateException("no \"" + text + "\" on screen; shown: " + texts());
        View v = target, child = target;
        while (v != null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                break;
            }
            child = v;
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) child.performClick();
        settle();
    }

    /** Prints the screen: the activity's name, then its texts, one a line. */
    public void print() {
        Activity a = current();
        System.out.println("=== screen: " + (a == null ? "(none)" : a.getClass().getName())
                + (dialog() != null ? " + dialog" : ""));
        for (String t : texts()) System.out.println("  " + t);
    }

    /** Draws the activity (and a showing dialog, centred over it) into a PNG file. */
    public void screenshot(File file) throws IOException {
        Activity a = current();
        if (a == null) return;
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[driver] wrote " + file);
    }

    /** Shuts the app's screens (the stand-in keeps running for the next test). */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                if (!stopped.contains(stack.get(i))) stack.get(i).pause().stop();
                stack.get(i).destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
        }
        stack.clear();
        stopped.clear();
    }

}
