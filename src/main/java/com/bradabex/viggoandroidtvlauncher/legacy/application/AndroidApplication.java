/*
 * Static helpers around PackageManager for launching another installed app by package name and
 * reading the version name of this app or another package. Failures are logged and turned into no
 * action, null, or unknown.
 */
package com.bradabex.viggoandroidtvlauncher.legacy.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Useful application level methods
 */
public class AndroidApplication {
    private static final String TAG = AndroidApplication.class.getSimpleName();

    public static void launchExternalApp(Context context, String pkgName) {
        if (context == null) {
            Log.e(TAG, "Context unavailable.");
            return;
        }

        PackageManager pm = context.getPackageManager();

        try {
            // This is null when the package is not installed or has no launchable entry activity.
            Intent intent = pm.getLaunchIntentForPackage(pkgName);

            if (intent != null) {
                // The flag is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context without a new task throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Log.e(TAG, "APP not found!");
            }
        } catch (Exception exc) {
            Log.e(TAG, "Exception");
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get application version name => ", e);
            // Looks up this app's own package, so unknown is returned only if that lookup fails.
            return "unknown";
        }
    }

    public static PackageInfo getInstalledApplicationInfo(Context context, String packageName) {
        try {
            // Flags 0 requests basic package info only, and a missing package is logged and yields
            // null.
            return context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Application is not installed : " + e);
        }
        return null;
    }

    public static String getInstalledApplicationVersion(Context context, String packageName) {
        PackageInfo packageInfo = getInstalledApplicationInfo(context, packageName);
        // Null means the package is not installed and is passed on to the caller unchanged.
        if (packageInfo == null) {
            return null;
        } else {
            return packageInfo.versionName;
        }
    }
}
