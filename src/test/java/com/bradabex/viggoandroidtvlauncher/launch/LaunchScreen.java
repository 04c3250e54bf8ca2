package com.bradabex.viggoandroidtvlauncher.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric: the manifest's Application (Robolectric creates it), then the
 * launcher activity (or -Dlaunch.activity=.x.Y); -Dlaunch.action=ACTION with -Dlaunch.extras=k=v,k2=v2
 * sends that broadcast first (or, with launch.activity, hands it to the activity as its intent);
 * -Dlaunch.keys=DPAD_LEFT,DPAD_CENTER,SHIFT+A,... presses remote-control keys: each goes to the view root of
 * the front window (the activity's or a dialog's), which hands it to the focused view or, unhandled, moves the
 * focus. It stands in for the box's system: no touch mode, storage mounted, window focus, permission requests
 * answered "Allow", the app's services started and its activities followed. After the start and after each
 * key it settles, prints the view trees and writes a PNG of the windows. Not a *Test, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // the box: a remote control, no touch screen, and its storage mounted
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        String action = System.getProperty("launch.action", "");
        String explicit = System.getProperty("launch.activity", "");
        if (!action.isEmpty() && explicit.isEmpty()) {
            Intent broadcast = withExtras(new Intent(action).setPackage(app.getPackageName()));
            System.out.println("Broadcast: " + broadcast + " " + broadcast.getExtras());
            app.sendBroadcast(broadcast);
            ShadowLooper.idleMainLooper();
        }

        Intent intent = launchIntent(app, explicit, action);
        System.out.println("Starting: " + intent);
        open(intent, intent.getComponent().getClassName());
        Activity activity = front();
        String out = System.getProperty("launch.out", "target/screenshots/launch.png");
        show(activity, out);

        String keys = System.getProperty("launch.keys", "");
        int n = 0;
        for (String key : keys.split(",")) {
            key = key.trim().toUpperCase();
            if (key.isEmpty()) continue;
            boolean shift = key.startsWith("SHIFT+");
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.substring(shift ? 6 : 0));
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + key);
            System.out.println("Key: " + key);
            int meta = shift ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
            ViewRootImpl window = frontWindow(activity);
            long now = SystemClock.uptimeMillis();
            window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
            window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, meta));
            activity = front();
            show(activity, out.replaceAll("\\.png$", "") + "-" + (++n) + "-" + key.toLowerCase() + ".png");
        }
    }

    /** The app's activities in their task, the front one last, and its services that were started. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;

    /** Opens the activity over the front one: that one pauses, the new one comes up, then that one stops. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, String cls) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) below.pause();
        task.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup());
        if (below != null) below.stop();
    }

    /**
     * Settles, then plays the system's part for what the app asked meanwhile, until it asks no more: starts
     * its services, answers its permission requests as "Allow" (for the permissions the manifest declares),
     * brings its activities to the front (a running singleTask one gets the intent, the ones above it end),
     * ends the finished ones. The front window gets the focus. Returns the front activity.
     */
    @SuppressWarnings("unchecked")
    private Activity front() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (boolean moved = true; moved; ) {
            settle();
            moved = false;
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) { // oldest first
                ResolveInfo ri = pm.resolveService(i, 0);
                if (ri == null || !ri.serviceInfo.packageName.equals(app.getPackageName())) continue;
                System.out.println("Service: " + i);
                Service service = services.get(ri.serviceInfo.name);
                if (service == null) {
                    service = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(ri.serviceInfo.name), i).create().get();
                    services.put(ri.serviceInfo.name, service);
                }
                service.onStartCommand(i, 0, ++startId);
            }
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i); // newest first
            for (Intent i : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                    List<String> declared = Arrays.asList(pm.getPackageInfo(app.getPackageName(),
                            PackageManager.GET_PERMISSIONS).requestedPermissions);
                    List<String> allowed = new ArrayList<>();
                    for (String p : i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                        if (declared.contains(p)) allowed.add(p);
                    }
                    shadowOf(app).grantPermissions(allowed.toArray(new String[0]));
                    System.out.println("Permission request: " + Arrays.toString(i.getStringArrayExtra(
                            PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ", Allow: granted " + allowed);
                    continue;
                }
                ResolveInfo ri = pm.resolveActivity(i, 0);
                if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("Not the app's: " + i);
                    continue;
                }
                System.out.println("Started: " + i);
                moved = true;
                ActivityController<? extends Activity> running = null;
                for (ActivityController<? extends Activity> c : task) {
                    if (c.get().getClass().getName().equals(ri.activityInfo.name)) running = c;
                }
                if (running == null || ri.activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                    open(i, ri.activityInfo.name);
                    continue;
                }
                running.newIntent(i);
                for (int k = task.indexOf(running) + 1; k < task.size(); k++) task.get(k).get().finish();
            }
            moved |= end();
        }
        Activity front = task.get(task.size() - 1).get();
        ViewRootImpl window = frontWindow(front);
        if (!window.getView().hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(window)).callWindowFocusChanged(true);
        }
        return front;
    }

    /** Destroys the finished activities; if the front one was among them, the one below comes up. */
    private boolean end() {
        ActivityController<? extends Activity> front = task.get(task.size() - 1);
        List<ActivityController<? extends Activity>> ended = new ArrayList<>();
        for (ActivityController<? extends Activity> c : task) {
            if (c.get().isFinishing()) ended.add(c);
        }
        task.removeAll(ended);
        if (ended.contains(front)) {
            front.pause();
            if (task.isEmpty()) throw new IllegalStateException("no activity of the app is left");
            task.get(task.size() - 1).restart().start().resume();
            front.stop();
        }
        for (ActivityController<? extends Activity> c : ended) c.destroy();
        return !ended.isEmpty();
    }

    /**
     * The activity's windows, the front one last: its own and its dialogs', and the app's windows that have no
     * token (a dialog built on a receiver's context, which under Robolectric is not the activity), over it.
     */
    private static List<ViewRootImpl> windows(Activity activity) {
        List<ViewRootImpl> own = WindowManagerGlobal.getInstance().getRootViews(activity.getWindow().getAttributes().token);
        View root = activity.getWindow().getDecorView();
        List<ViewRootImpl> all = new ArrayList<>();
        if (root.getViewRootImpl() != null) all.add(root.getViewRootImpl()); // below its dialogs, even those shown before it
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v == root) continue;
            if (own.contains(v.getViewRootImpl()) || ((WindowManager.LayoutParams) v.getLayoutParams()).token == null) {
                all.add(v.getViewRootImpl());
            }
        }
        return all;
    }

    /** The view root of the window in front: a dialog's over the activity, or the activity's own. */
    private static ViewRootImpl frontWindow(Activity activity) {
        List<ViewRootImpl> all = windows(activity);
        return all.get(all.size() - 1);
    }

    /** Real time on the main looper, as the tests wait for answers and background work. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static Intent withExtras(Intent intent) {
        String extras = System.getProperty("launch.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1));
        }
        return intent;
    }

    private static Intent launchIntent(Application app, String explicit, String action) {
        if (!explicit.isEmpty()) {
            if (explicit.startsWith(".")) {
                explicit = app.getPackageName() + explicit;
            }
            return withExtras(new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action).setClassName(app, explicit));
        }
        PackageManager pm = app.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(app.getPackageName());
        }
        if (intent == null) {
            List<ResolveInfo> all = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).setPackage(app.getPackageName()), 0);
            throw new IllegalStateException("no launcher activity in the manifest (it joins once it compiles);"
                    + " MAIN activities: " + all);
        }
        return intent;
    }

    /** Prints the view trees of the activity's windows and draws them, each where the window manager puts it. */
    private static void show(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth();
        int h = root.getHeight();
        if (w == 0 || h == 0) { // not laid out: use the screen size
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        System.out.println("Activity: " + activity.getClass().getName() + ", window " + w + "x" + h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (ViewRootImpl window : windows(activity)) {
            View v = window.getView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            Rect frame = new Rect();
            Gravity.apply(lp.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, frame);
            if (v != root) {
                System.out.println("Window: " + lp.getTitle() + " at " + frame);
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
            }
            dump(v, 0, activity.getResources());
            canvas.save();
            canvas.translate(frame.left, frame.top);
            v.draw(canvas);
            canvas.restore();
        }
        File out = new File(path);
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth, Resources res) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" id/").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append("][")
                .append(v.getRight()).append(',').append(v.getBottom()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v.isFocused()) sb.append(" FOCUSED");
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, res);
        }
    }
}
