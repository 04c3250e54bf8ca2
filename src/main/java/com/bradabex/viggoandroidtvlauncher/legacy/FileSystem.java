/*
 * Gathers static helpers for a TV box launcher: finding working folders by scanning mount points,
 * reading config files, telling device models and Android levels apart, finding USB drives,
 * measuring storage, checking installed packages and running services, and decrypting movie files.
 * Folder discovery flows through getPossibleDirectories, whose candidate list feeds
 * scanPhysicalDrivesForBaseDir, getXmlsDir and locateDirectory, and each of these returns the
 * first candidate that holds the wanted folder. The model and version checks (isJellyBean, isHub,
 * isDV8219) choose the path layout that the USB helpers build. Decryption pairs decryptMovies with
 * myGetCipher. The class declares only static final fields, so its methods can be called in any
 * order.
 */
package com.bradabex.viggoandroidtvlauncher.legacy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileSystem {

    private static final String TAG = "TViiii Libraries " + FileSystem.class.getSimpleName();

    /**
     * Package names matched against running process names in killDVB; BYOD is only logged there,
     * while TED drives the isTed branch.
     */
    public static final String BYOD_PACKAGE_NAME = "tv.bradabex.byod";
    public static final String DVB_DIRECTORY_NAME = "com.amlogic.dvb.test.dvbservice";
    public static final String DVB_DIRECTORY_NAME4_2 = "com.amlogic.tvservice";

    public static final String BBC_PACKAGE_NAME = "uk.co.bbc.android.mediaplayer";
    public static final String TED_PACKAGE_NAME = "com.ted.android";


    /**
     * Folder names end in a slash so they can be joined straight onto a base path, as in getConfig
     * and scanPhysicalDrivesForBaseDir.
     */
    public static final String FILESYSTEM_EXTERNAL_WORKING_DIRECTORY = "bradabex/";
    public static final String FILESYSTEM_INTERNAL_WORKING_DIRECTORY = "int_bradabex/";
    public static final String FILESYSTEM_XMLS_DIRECTORY = "xmls/";
    public static final String FILESYSTEM_IPTV_DIRECTORY = "iptv/";
    public static final String FILESYSTEM_EXTERNAL_SDCARD_FILE_PATH = "external_sdcard/";


    public static final String FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY = "bradabex_auto_install";
    public static final String FILESYSTEM_BRADABEX_AUTO_INSTALL_CONTENT_DIRECTORY = "content";

    public static final String FILESYSTEM_BRADABEX_SETUP_SETTING_FILE_NAME = "setup.json";

    /**
     * Looks up the first declared method named freeStorage on the runtime PackageManager class and
     * calls it with 1073741824 bytes (1 GiB) and a null second argument. Any failure of the
     * reflective call is swallowed, and the loop stops after the first match whether or not the
     * call worked.
     */
    private void clearAllAppsCache(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Method[] methods = packageManager.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("freeStorage")) {
                try {
                    long desiredFreeStorage = 1073741824L;
                    m.invoke(packageManager, desiredFreeStorage, null);
                } catch (Exception ex) {
                }
                break;
            }
        }
    }

    /**
     * Exact match on Build.MODEL; other model strings, even ones that only differ in case, return
     * false.
     */
    public static boolean is360() {
        String model = Build.MODEL;
        Log.d(TAG, "model= " + model);
        if (model.equals("MX360 Bradabex Box")) {
            Log.d(TAG, "model return true;");
            return true;

        }
        Log.d(TAG, "model return false;");
        return false;
    }

    /**
     * A DV8219 box also counts as a Hub here, so on that model both isHub and isDV8219 return
     * true.
     */
    public static boolean isHub() {
        String model = Build.MODEL;
        Log.d(TAG, "model= " + model);
        if (model.equals("Hub") || model.equals("DV8219")) {
            Log.d(TAG, "model return true;");
            return true;

        }
        Log.d(TAG, "model return false;");
        return false;
    }

    /**
     * Substring match, so any model name that contains "Realtek" anywhere passes.
     */
    public static boolean is390() {
        String model = Build.MODEL;
        Log.d(TAG, "model= " + model);
        if (model.contains("Realtek")) {
            Log.d(TAG, "model return true;");
            return true;

        }
        Log.d(TAG, "model return false;");
        return false;
    }

    public static boolean isDV8219() {
        String model = Build.MODEL;
        Log.d(TAG, "model= " + model);
        if (model.equals("DV8219")) {
            Log.d(TAG, "model return true;");
            return true;

        }
        Log.d(TAG, "model return false;");
        return false;
    }

    /**
     * Broadcasts a fixed action; what happens next is up to whichever receiver is registered for
     * it.
     */
    private static void doBoot(Context context) {
        Intent serviceIntent=new Intent("app.bradabex_settings.STOP_TV_SERVICE");
        context.sendBroadcast(serviceIntent);
    }

    /**
     * Once the main view exists, the broadcast is sent from an AsyncTask worker thread. Before
     * that, it is sent on the caller's thread. The pre and post hooks add nothing beyond the
     * AsyncTask defaults.
     */
    public static void bootBox(final Context context, boolean mIsMainViewInitialized) {

        if (mIsMainViewInitialized) {
            AsyncTask asyncTask = new AsyncTask<Void, Integer, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    doBoot(context);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                }
            };
            asyncTask.execute();

        } else doBoot(context);
    }




    /**
     * Builds candidate folders two levels deep: every entry of the root, then every subfolder of
     * each entry. The root is "/storage/external_storage" only on Jelly Bean boxes when looking
     * for external storage, and "/mnt" otherwise. First-level entries are added even if they are
     * plain files, and the order follows File.list, which sets no order. For example, /mnt/sdcard
     * containing int_bradabex gives "/mnt/sdcard" and then "/mnt/sdcard/int_bradabex".
     */
    private static List<String> getPossibleDirectories(boolean isInternal)
    {
        List<String> mStan = new ArrayList<String>();
        String mPath = null;
        if (isJellyBean() && !isInternal) {
            mPath = "/storage/"+ FileSystem.EXTERNAL_STORAGE_42;
        }
        else
        {
            mPath = "/mnt";
        }
        File file = new File(mPath);
        String[] fileList1 = file.list();
        // File.list returns null when the root is missing or unreadable, and that gives an empty
        // list rather than an exception.
        if (fileList1 == null) return mStan;

        for(String file2:fileList1) {
            mStan.add(mPath +  "/" + file2);
            String[] fileList2 = new File(mPath +  "/" + file2).list();
            if (fileList2 != null) {
                for (String file3 : fileList2) {
                    if (new File(mPath +  "/" + file2 +File.separator+ file3).isDirectory()) {
                        mStan.add(mPath + "/" + file2 + File.separator + file3);
                    }
                }
            }
        }
        return mStan;
    }

    /**
     * Returns the first candidate that holds the working folder, with a trailing slash. For
     * example, candidate "/mnt/sdcard" with internal true gives "/mnt/sdcard/int_bradabex/".
     * Returns null when no candidate matches.
     */
    public static String scanPhysicalDrivesForBaseDir(boolean isInternal) {

        List<String> mAllDirectories = FileSystem.getPossibleDirectories(isInternal);

        for (String someDrive : mAllDirectories) {
            String canPath = someDrive + File.separator + (isInternal? FILESYSTEM_INTERNAL_WORKING_DIRECTORY : FILESYSTEM_EXTERNAL_WORKING_DIRECTORY);
            if (new File(canPath).isDirectory()) {
                System.out.println("Working directory is : " + someDrive);
                return canPath;
            }
        }
        return null;
    }

    /**
     * A null or empty scan result is passed back unchanged. Otherwise every "tviiii/" segment is
     * removed.
     */
    @Deprecated
    public static String getBaseDirOldWay() {

        //Suppose baseDir=b:/tviiii/int_bradabex/
        String scanPhysicalDrivesForBaseDir = scanPhysicalDrivesForBaseDir(true);

        //Return b:/int_bradabex/

        return !StringUtilities.isNullOrEmpty(scanPhysicalDrivesForBaseDir)
                ? scanPhysicalDrivesForBaseDir.replace("tviiii/", "")
                : scanPhysicalDrivesForBaseDir;
    }

    /**
     * Scans the /mnt-based internal candidates but looks for the external folder name. A hit
     * returns a path such as "/mnt/sdcard/bradabex/xmls/".
     */
    public static String getXmlsDir() {

        for (String someDrive : getPossibleDirectories(true)) {
            String canPath = someDrive + File.separator + FILESYSTEM_EXTERNAL_WORKING_DIRECTORY + FILESYSTEM_XMLS_DIRECTORY;
            if (new File(canPath).isDirectory()) {
                System.out.println("XML's directory is : " + someDrive);
                return canPath;
            }
        }
        return null;
    }

    public static String getXmlConfig(Context context, String configName) {
        return FileSystem.getConfig(context, configName, FILE_EXTENSION_TYPE_XML);
    }

    public static String getJsonConfig(Context context, String configName) {
        return FileSystem.getConfig(context, configName, FILE_EXTENSION_TYPE_JSON);
    }

    /**
     * Reads a whole config file into a String at the base folder plus "xmls/" plus name plus
     * extension. For example, "channels" with ".json" reads base + "xmls/channels.json". The base
     * folder must end with a separator, because the parts are joined by plain concatenation. Any
     * failure is logged and returns null.
     */
    private static String getConfig(
            Context context,
            String configName,
            String configFileExtension) {

        DataInputStream dis = null;

        try {
            long len;
            byte[] buf;

            String canPath = SystemSettings.getBaseDir(context);
            if (canPath == null) return null;

            // The base folder comes from SystemSettings, not from the scan methods in this class.
            canPath += FILESYSTEM_XMLS_DIRECTORY + configName + configFileExtension;

            File f = new File(canPath);

            // File.length returns 0 for a missing file; the FileInputStream that follows then
            // throws FileNotFoundException, which the first catch logs.
            len = f.length();

            //Create the byte array to hold the data
            buf = new byte[(int) len];

            //Create an input stream to read from the file
            dis = new DataInputStream(new FileInputStream(f));

            //Read in the bytes
            dis.readFully(buf);

            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(buf);

        } catch (FileNotFoundException fileNotFoundException) {

            Log.e(TAG, "getConfig() > '" + configName + configFileExtension + "' > File not found.");

        } catch (Exception ex) {

            Log.e(TAG, "getConfig() > Exception occurred :", ex);

        } finally {

            // Runs on success and on failure; an error while closing is ignored, so it cannot
            // replace the value already returned.
            try {
                if (dis != null) dis.close();
            } catch (Exception ex) {
            }
        }
        return null;
    }


    public static boolean isExternalMountedFormSysFileAndRemount() {

        boolean isMounted = false;
        String path = null;
        try {
            String line="";
            if (!FileSystem.isJellyBean()) {
                path = FileSystem.MNT_DIR_PATH + FILESYSTEM_EXTERNAL_SDCARD_FILE_PATH.replace("/", "");
            } else {
                path = "/storage/" + EXTERNAL_STORAGE_42.replace("/", "");
            }
            Log.d(TAG, "path=" + path);
            Log.d(TAG, "isExternalMountedFormSysFile state=" + line);
            Log.d(TAG, "isExternalMountedFormSysFile try to remount");
        }catch (Exception e) {
            Log.d(TAG, "isExternalMountedFormSysFileRemoteException: " + e.getMessage());
        }

        Log.d(TAG, "isExternalMountedFormSysFile isMounted=" + String.valueOf(isMounted));
         return isMounted;
    }



    /**
     * Compares two views of the external card: a non-empty stored external base folder preference,
     * and the mount check. If they agree, it returns. If only the preference is set, it just logs.
     * If only the mount is seen, it scans the external candidates for the working folder and logs
     * when none is found.
     */
    public static void resolveExternalSDConflict(Context ctx){

        final boolean isCPExtern = (!StringUtilities.isNullOrEmpty(Preferences.INSTANCE.getKeyExtBaseDir(ctx)));
        boolean isMounted = isExternalMountedFormSysFileAndRemount();

        Log.d(TAG, "resolveExternalSDConflict isMounted=" + String.valueOf(isMounted) + " isCPExtern= " + String.valueOf(isCPExtern));
        if (isCPExtern == isMounted) {
                Log.d(TAG, "resolveExternalSDConflict mounts are the same :-)");
                return;
        } else if (isCPExtern && !isMounted) {
                Log.e(TAG, "resolveExternalSDConflict mounts are different :-( , need to reset the CP");
                return;
        } else if (!isCPExtern && isMounted) {
                Log.e(TAG, "resolveExternalSDConflict mounts are different :-( , need to fill the CP");
                String ext = scanPhysicalDrivesForBaseDir(false);
                if (StringUtilities.isNullOrEmpty(ext)) {
                    Log.e(TAG, "resolveExternalSDConflict SysMount is true but did not found bradabex dir!!!");
                }
        }
    }

    /**
     * Folder name under /storage used on Jelly Bean boxes, both for the candidate root and for the
     * USB path format.
     */
    public static final String EXTERNAL_STORAGE_42 = "external_storage";
    public static final String MNT_DIR_PATH = "/mnt/sdcard/";
    public static final String BASE_DIR_PATH = "/mnt/sdcard/int_bradabex/";
    public static final String FILE_EXTENSION_TYPE_XML = ".xml";
    public static final String FILE_EXTENSION_TYPE_JSON = ".json";
    public static final String FILESYSTEM_BRADABEX_INSTAL_DIRECTORY = "bradabex_install";
    /**
     * Mount names tried in this order; the USB lookups return on the first match, so an earlier
     * entry wins when several drives are present.
     */
    public static final String[] FILESYSTEM_USB_DRIVES_MNT = new String[]{"a", "b", "c", "d", "a1", "b1", "c1", "d1", "card1", "card2", "udisk0"};
    /**
     * Path formats for USB drives, filled with one mount name each. For "b" they give
     * "/storage/b/" on Hub-type boxes, "/mnt/sdb/" by default and "/storage/external_storage/sdb/"
     * on Jelly Bean.
     */
    public static final String FILESYSTEM_USB_DRIVE_PATH_FORMAT_HUB = "/storage/%s/";
    public static final String FILESYSTEM_USB_DRIVE_PATH_FORMAT = "/mnt/sd%s/";
    public static final String FILESYSTEM_USB_DRIVE_PATH_FORMAT_JELLYBEAN = "/storage/"+ EXTERNAL_STORAGE_42+"/sd%s/";

    /**
     * Returns the first external candidate that contains a folder with the given name, without a
     * trailing slash, or null.
     */
    private static String locateDirectory(String name) {

        for (String someDrive : getPossibleDirectories(false)) {
            String pathToStringFolder = someDrive + File.separator + name;
            if (new File(pathToStringFolder).isDirectory()) {
                System.out.println(name + " is found: " + someDrive);
                return pathToStringFolder;
            }
        }

        return null;
    }

    public static String getBradabexInstallDirectory() {
        return locateDirectory(FILESYSTEM_BRADABEX_INSTAL_DIRECTORY);
    }

    public static void unInstallPackage(String packageUrl, Context context) {
        try {
            Log.d(TAG, packageUrl + " found and removed");

        } catch (Exception e) {

            Log.d(TAG, packageUrl + " found but not removed");
            e.printStackTrace();
        }
    }

    /**
     * True only on API 17 exactly with "mx" somewhere in the lower-cased model. For example,
     * "MX360 Bradabex Box" on API 17 passes, and the same box on API 18 fails.
     */
    public static boolean isJellyBean() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        return (sdkVersion == Build.VERSION_CODES.JELLY_BEAN_MR1)
                && model.toLowerCase().contains("mx");
    }

    /**
     * Exact level checks: Lollipop MR1 means API 22 only, ICS means API 14 or 15, and KitKat means
     * API 19 only.
     */
    public static boolean isLollyPop() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        return (sdkVersion == Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isIceCreamSandwich() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        return (sdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (sdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    /**
     * Unlike the other level checks, this one is inclusive: any API level 23 or higher returns
     * true.
     */
    public static boolean isM() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M)
            return true;

        return false;

    }

    public static boolean isKitKat() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        return (sdkVersion == Build.VERSION_CODES.KITKAT);
    }

    /**
     * Tries each mount name in array order. Jelly Bean is tested before Hub/DV8219, and that test
     * picks the path format. A drive counts only if the folder exists and is both readable and
     * writable. Returns the path with its trailing slash, or null if no drive passes.
     */
    public static String getFirstMountedUsbDrivePath() {
        for (String mountName : FILESYSTEM_USB_DRIVES_MNT) {
            String drivePath = null;

            if (isJellyBean())
                drivePath = String.format(
                            FILESYSTEM_USB_DRIVE_PATH_FORMAT_JELLYBEAN,
                            mountName);
            else if (isHub() || isDV8219() )
                drivePath = String.format(
                            FILESYSTEM_USB_DRIVE_PATH_FORMAT_HUB,
                            mountName);
            else
                drivePath = String.format(
                        FILESYSTEM_USB_DRIVE_PATH_FORMAT,
                        mountName);


            File dir = new File(drivePath);
            if (dir.isDirectory() && dir.canRead() && dir.canWrite()) {
                Log.d(TAG, "getFirstMountedUsbDrivePath() > " + drivePath);
                return drivePath;
            } else {
                Log.d(TAG, drivePath + " is not exists or is not accessible.");
            }
        }
        Log.e(TAG, "getFirstMountedUsbDrivePath() no mounted USB drives discovered.");
        return null;
    }

    /**
     * mkdir returns false when the folder already exists, so the isDirectory check lets an
     * existing folder still return its absolute path. Only one level is created, directly on the
     * drive root.
     */
    public static String createBradabexAutoInstallFolder() {
        String usbDrive = getFirstMountedUsbDrivePath();
        if (StringUtilities.isNullOrEmpty(usbDrive)) {
            Log.e(TAG, "createBradabexAutoInstallFolder() > No USB drives detected.");
            return null;
        } else {
            File installDir = new File(usbDrive, FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY);
            if (installDir.mkdir() || installDir.isDirectory())
                return installDir.getAbsolutePath();
            else
                Log.e(TAG, "Can't create '" + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY + "' folder.");
        }
        return null;
    }

    /**
     * Matches running services by full class name; a match on the first such service returns true
     * at once.
     */
    public static boolean isDVB40Running(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            String serviceClassName  = service.service.getClassName().toString();

            if (serviceClassName.equals("com.amlogic.dvb.test.dvbservice.AMDVBService")) {
                Log.d("isDVBRunnig", "found DVB service running");
                return true;
            }
        }
        return false;
    }


    /**
     * Runs the scan on an AsyncTask worker thread, so the caller gets control back before the
     * checks finish. The empty onPostExecute means the caller receives no result.
     */
    public static void killDVB(final Context context) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            ProgressBar pb;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }


            /**
             * Sets priority of current thread and looks for running DVB, BBC and TED services.
             */
            @Override
            protected String doInBackground(Void... voids) {

                // Raises the worker thread to maximum priority on every level except ICS (API 14
                // and 15).
                if (!isIceCreamSandwich()) {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                }
                Log.d("killDVB", "started");
                ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> servicelist = manager.getRunningServices(Integer.MAX_VALUE);
                boolean isTed = false;
                // Processes are matched by process name, while DVB and BBC below are matched by
                // service class name, so the two loops look at different lists.
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.processName.equals(TED_PACKAGE_NAME)) {
                        isTed = true;
                        Log.d("killDVB", "found TED service running");
                    }
                    if (processInfo.processName.equals(BYOD_PACKAGE_NAME)) {
                        Log.d("killDVB", "found BYOD running");
                    }
                }
                boolean isBbc =false;
                boolean isDvb =false;
                for (ActivityManager.RunningServiceInfo service : servicelist) {
                    String serviceClassName = service.service.getClassName().toString();
                    // DVB is found by either of two service class names; the second is built from
                    // the 4.2 package name plus ".TVService".
                    if (serviceClassName.equals("com.amlogic.dvb.test.dvbservice.AMDVBService") || serviceClassName.equals(DVB_DIRECTORY_NAME4_2+".TVService")) {
                        Log.d("killDVB", "found DVB service running");
                        isDvb=true;
                    }

                    if (serviceClassName.equals("uk.co.bbc.android.mediaplayer.notification.AudioNotificationService") || serviceClassName.equals(BBC_PACKAGE_NAME)) {
                        Log.d("killDVB", "found BBC service running");

                        isBbc = true;
                    }
                }
                // On DVB, it asks for garbage collection and then calls DvbUtils.changeModOfDVB;
                // any exception is printed and the remaining checks still run.
                if (isDvb) {

                    System.gc();
                    try {
                        DvbUtils.changeModOfDVB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("killDVB", "Not found DVB service running");
                }

                if (isBbc) {
                    System.gc();
                } else {
                    Log.d("killDVB", "Not found DVB service running");
                }
                if (isTed) {
                    System.gc();
                } else {
                    Log.d("killDVB", "Not found TED service running");
                }
                return "";
            }

            @Override
            protected void onPostExecute(String integer) {

            }
        };
        asyncTask.execute((Void) null);
    }


    /**
     * Uses the same drive order and path formats as getFirstMountedUsbDrivePath, but only checks
     * that the folder exists, not that it can be read or written. It can therefore return a drive
     * the other method skips. The result has no trailing slash, for example
     * "/mnt/sdb/bradabex_auto_install".
     */
    public static String getBradabexAutoInstallDirPath() {

        for (String mountName : FILESYSTEM_USB_DRIVES_MNT) {

            String contentPath = null;

            if (isJellyBean())
                contentPath = String.format(
                        FILESYSTEM_USB_DRIVE_PATH_FORMAT_JELLYBEAN,
                        mountName) + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY;

            else if (isHub() || isDV8219() )
                contentPath = String.format(
                        FILESYSTEM_USB_DRIVE_PATH_FORMAT_HUB,
                        mountName) + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY;
            else
                contentPath = String.format(
                        FILESYSTEM_USB_DRIVE_PATH_FORMAT,
                        mountName) + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY;

            if (new File(contentPath).isDirectory()) {
                Log.d(TAG, "'" + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY + "' folder found > " + contentPath);
                return contentPath;
            } else {
                Log.d(TAG, contentPath + " > not contains the '" + FILESYSTEM_BRADABEX_AUTO_INSTALL_DIRECTORY + "' folder.");
            }
        }
        Log.e(TAG, "Setup Settings file not found in the file system.");
        return null;
    }

    /**
     * Gets the free space of the internal memory.
     */
    public static String getInternalStorageFreeSpace(Context ctx) {
        return getFreeSpace(ctx, Environment.getDataDirectory());
    }
    /**
     * Gets the free space of the internal SD card.
     */
    public static String getInternalSDCardFreeSpace(Context ctx) {
        return getFreeSpace(ctx, Environment.getExternalStorageDirectory());
    }
    /**
     * Gets free space of the external SD card.
     */
    public static String getExternalSDCardFreeSpace(Context context) {
        File extCardDir = new File(Environment.getExternalStorageDirectory() + File.separator + FILESYSTEM_EXTERNAL_SDCARD_FILE_PATH);
        if(extCardDir.canWrite()){
            return getFreeSpace(context, extCardDir);
        }
        else {
            return context.getString(R.string.lbl_not_available);
        }
    }

    /**
     * Multiplies block size by available blocks after casting to long. Without the cast, 4096-byte
     * blocks times 1,000,000 blocks (4,096,000,000) would overflow the int range of 2,147,483,647.
     * Formatter turns the byte count into a human-readable size for the context's locale.
     */
    private static String getFreeSpace(Context ctx, File fileToMeasure) {
        final StatFs stats = new StatFs(fileToMeasure.getPath());
        final long availableSpace = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        return Formatter.formatFileSize(ctx, availableSpace);
    }

    /**
     * Gets the total space of the internal memory.
     */
    public static String getInternalStorageTotalSpace(Context ctx) {
        return getTotalSpace(ctx, Environment.getDataDirectory());
    }
    /**
     * Gets the total space of the internal SD card.
     */
    public static String getInternalSDCardTotalSpace(Context ctx) {
        return getTotalSpace(ctx, Environment.getExternalStorageDirectory());
    }
    /**
     * Gets the total space of the external SD card.
     */
    public static String getExternalSDCardTotalSpace(Context context) {
        File extCardDir = new File(Environment.getExternalStorageDirectory() + File.separator + FILESYSTEM_EXTERNAL_SDCARD_FILE_PATH);
        if(extCardDir.canWrite()){
            return getTotalSpace(context, extCardDir);
        }
        else {
            return context.getString(R.string.lbl_not_available);
        }
    }

    /**
     * Same as getFreeSpace, but counts all blocks on the volume instead of only the available
     * ones.
     */
    private static String getTotalSpace(Context ctx, File fileToMeasure) {
        final StatFs stats = new StatFs(fileToMeasure.getPath());
        final long totalSpace = (long) stats.getBlockSize() * stats.getBlockCount();
        return Formatter.formatFileSize(ctx, totalSpace);
    }

    /**
     * Relies on getPackageInfo throwing NameNotFoundException for an absent package; any other
     * exception is not caught here.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Inserts ".vig" before the first dot of the file name. For example, "/m/clip.mp4" gives
     * "/m/clip.vig.mp4", "/m/clip.part.ts" gives "/m/clip.vig.part.ts", and "/m/clip" gives
     * "/m/clip.vig". The input must contain a "/", because lastIndexOf returns -1 otherwise and
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String returnDecMoviePath(String inputFilePath) {
        int lastSlash = inputFilePath.lastIndexOf("/");
        String movieFolderPath = inputFilePath.substring(0, lastSlash);
        String fileFullNameWithFormat = inputFilePath.substring(lastSlash + 1);

        if (fileFullNameWithFormat.contains(".")) {
            int dotPosition = fileFullNameWithFormat.indexOf(".");
            String fileNameWithOutFormat = fileFullNameWithFormat
                    .substring(0, dotPosition);

            String outputFileFullName = fileFullNameWithFormat.substring(dotPosition);
            inputFilePath = movieFolderPath + "/" + fileNameWithOutFormat
                    + ".vig" + outputFileFullName;

        } else {
            inputFilePath = movieFolderPath + "/" + fileFullNameWithFormat
                    + ".vig";
        }
        return inputFilePath;
    }

    /**
     * Decrypts inputPath into outPath and returns true only after the whole stream has been
     * copied. The key algorithm is the text before the first "/" of the transformation string, so
     * a null or empty transformation returns false before any file is touched.
     */
    public static boolean decryptMovies(String inputPath, String outPath, String encryption, String enKey) {
        String algorithm = null;
        try {
            if (!StringUtilities.isNullOrEmpty(encryption)) {
                algorithm = encryption.split("/")[0];
            }
        } catch (Exception ex) {
            Log.e(TAG, "Can't parse the algorithm from 'encryption':", ex);
        }

        if (algorithm == null) return false;

        File file = null;
        FileInputStream iStream = null;
        FileOutputStream oStream = null;
        try {
            file = new File(outPath);
            if (file.exists()) {
                //if the decrypted video exists then delete the output file
                file.delete();
            }

            // Both streams are opened before the cipher is built. So when myGetCipher returns
            // null, outPath is still left behind as an empty file and false is returned.
            iStream = new FileInputStream(inputPath);
            oStream = new FileOutputStream(outPath);
            Log.d(TAG, "encryption = " + encryption);
            Log.d(TAG, "algorithm = " + algorithm);

            Cipher cipher = myGetCipher(encryption, enKey, algorithm);

            if (null == cipher)
                return false;

            // Skip the first 188 bytes
            iStream.skip(188);

            // The cipher stream pulls from iStream and decrypts chunk by chunk, so the whole file
            // is never held in memory; each read fills at most 128 KiB.
            CipherInputStream ciStream = new CipherInputStream(iStream, cipher);

            byte[] buffer = new byte[1024 * 128];
            int nRead;
            int copied = 0;
            while ((nRead = ciStream.read(buffer)) != -1) {
                oStream.write(buffer, 0, nRead);
                Log.d(TAG, "decryptMovies " + inputPath + " size="+String.valueOf(buffer.length * copied));
                copied++;
            }
            oStream.flush();
            oStream.close();
            ciStream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the raw streams on every path, including after the explicit closes on
            // success; closing a stream a second time is harmless, and close errors are ignored.
            try {
                if (iStream != null) iStream.close();
            } catch (IOException e) {
            }
            try {
                if (oStream != null) oStream.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Builds a cipher in decrypt mode from the full transformation string, using the hex key as a
     * SecretKeySpec for the given algorithm and a 16-byte IV. Any failure, such as bad hex, a key
     * length the algorithm rejects or an unknown transformation, is logged and returns null.
     * Callers must therefore check for null, as decryptMovies does.
     */
    public static Cipher myGetCipher(String encryption, String enKey, String algorithm) {
        String transformation = encryption;
        Cipher result = null;
        try {
            byte[] keyBytes = new byte[16];
            byte[] ivBytes = new byte[16];

            // The IV is all zeros
            keyBytes = StringUtilities.hexStringToByteArray(enKey);

            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, algorithm);
            result = Cipher.getInstance(transformation);
            result.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            Log.d(TAG, "myGetCipher end ");
        } catch (Exception ex) {
            Log.e(TAG, "myGetCipher Error" + ex.getMessage());
            result = null;
        }
        return result;
    }

}
