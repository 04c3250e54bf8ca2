package com.bradabex.viggoandroidtvlauncher.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric: the manifest's Application (Robolectric creates it), then the
 * launcher activity (or -Dlaunch.activity=.x.Y); -Dlaunch.action=ACTION with -Dlaunch.extras=k=v,k2=v2
 * sends that broadcast first (or, with launch.activity, hands it to the activity as its intent);
 * -Dlaunch.keys=DPAD_LEFT,DPAD_CENTER,... presses remote-control keys. After the start and after each
 * key it prints the view tree and writes a PNG of the window. Not a *Test, so `mvn test` skips it.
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
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = front(controller.get());
        String out = System.getProperty("launch.out", "target/screenshots/launch.png");
        show(activity, out);

        String keys = System.getProperty("launch.keys", "");
        int n = 0;
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty()) continue;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim().toUpperCase());
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + key);
            System.out.println("Key: " + key.trim().toUpperCase());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            ShadowLooper.idleMainLooper();
            activity = front(activity);
            show(activity, out.replaceAll("\\.png$", "") + "-" + (++n) + "-" + key.trim().toLowerCase() + ".png");
        }
    }

    /** The activity that the last one started, created and resumed, or the same one. */
    private static Activity front(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        Activity current = activity;
        while (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println("Started: " + next);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(cls, next).setup().get();
            } catch (ClassNotFoundException e) {
                System.out.println("Could not start " + next.getComponent().getClassName() + ": not in the build");
                return current;
            }
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(current).getNextStartedActivity();
        }
        return current;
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
        dump(root, 0, activity.getResources());
        File out = new File(path);
        out.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
