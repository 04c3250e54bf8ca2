/*
 * Setup-flow helpers that move or copy install content into a destination folder, find or create a
 * base directory, check backend reachability against a fixed ping token, build the registration
 * request URL and show a blocking alert. All methods are static and share no state, and they read
 * their locations from FileSystem or SystemSettings on each call.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.legacy.SystemSettings;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;

import java.io.File;
import java.io.InputStream;

public class SetupWizardUtilis {

    private static final String TAG = SetupWizardUtilis.class.getSimpleName();

    /**
     * @return True or False if bradabex install folder exists or not
     */
    public static boolean processBradabexInstallFolder(String pDestDir) {

        // Returns false without touching the disk when the install directory is unknown or absent.
        // Otherwise its contents are moved into pDestDir, the source directory is deleted
        // afterwards, and true is returned whatever the move did.
        String lHmsDir = FileSystem.getBradabexInstallDirectory();

        if (StringUtilities.isNullOrEmpty(lHmsDir)) {
            return false;
        }

        File lSrc = new File(lHmsDir);

        if (!lSrc.exists()){
            return false;
        }



        IO.moveFiles(lSrc, lSrc, pDestDir, false, null);

        IO.deleteDirectory(lSrc);

        return true;
    }

    public static boolean processBradabexAutoInstallFolder(String pDestDir){
        String lInstallDir = FileSystem.getBradabexAutoInstallDirPath();

        if (StringUtilities.isNullOrEmpty(lInstallDir)){
            return false;
        }

        // Unlike the install folder, only the 'content' subfolder is used, and it is copied,
        // leaving the source in place.
        File lSrc = new File(lInstallDir, "content");

        if (!lSrc.exists()) {
            return false;
        }

        // Copy files to the destination directory
        IO.copyFiles(lSrc, lSrc, pDestDir, false, null);

        return true;
    }

    public static String getBaseDirPath(boolean pCreateDirIfMissing){

            // A drive-scan result wins, and the fixed internal-storage folder is created only when
            // that result is empty and pCreateDirIfMissing is true. mkdir() makes only the last
            // path segment and returns false if the folder already exists, which also yields null.
            String lBaseDirPath = FileSystem.scanPhysicalDrivesForBaseDir(pCreateDirIfMissing);

            if (!StringUtilities.isNullOrEmpty(lBaseDirPath)){
                return lBaseDirPath;
            }

            if (pCreateDirIfMissing){
                File lFile = new File("/mnt/sdcard/int_bradabex/");

                if (lFile.mkdir()){
                    return "/mnt/sdcard/int_bradabex/";
                }
            }

        return null;
    }

    public static boolean verifyBradabexConnection(Context context){

        String lBackendUrl = "https://backend.tvportal.example/";

        String lCheckUrl = lBackendUrl + "ping/PING_KEY_PLACEHOLDER/";

        boolean isVerified=false;

        try {
            if(StringUtilities.isNullOrEmpty(lBackendUrl)){
                Log.d(TAG, "backend URL is null.");
                return false;
            }

            // The result is true only if the ping response equals the expected token, ignoring
            // case. Any exception from fetching or reading is logged and leaves the result false.
            InputStream in = WebClient.getInpustStreamFromURL(context, lCheckUrl, true);

            String lResponse = IO.convertStreamToString(in);

            Log.d(TAG,lResponse);

            if (lResponse.equalsIgnoreCase("2e1d3335d3ee3e86e5861ebbce861ae9")){
                isVerified = true;
            }

        } catch (Exception e) {
            Log.e(TAG, "EX:",e);
        }


        return isVerified;
    }

    /**
     *
     * @return String request to server for TV info
     */
    public static String buildRequestString(Context context,String technum,String hotelChain,String hotelName,String roomNumber,String tvName,String mac,String lanMac) {

        // Free-text fields go through checkRawStringHTML so spaces and symbols are encoded, while
        // technum and both MAC values are appended as given.
        String request = SystemSettings.getRemoteServerUrl(context) + "SmartService/registerHandler.ashx?technum=" + technum + "&hotelchain=" + Utils.checkRawStringHTML(hotelChain) + "&hotelname=" + Utils.checkRawStringHTML(hotelName)
                + "&roomnumber=" + Utils.checkRawStringHTML(roomNumber) + "&TVName="
                + Utils.checkRawStringHTML(tvName) + "&mac=" + mac + "&lanmac=" + lanMac;

        Log.d(TAG, request);

        return request;
    }


    public static void showAlertDialog(final Context context,String pTitle,String pMessage, String pOK,final boolean isExitEnabled) {

        AlertDialog.Builder lDialog = new AlertDialog.Builder(context);

        lDialog.setTitle(pTitle);
        // The dialog is not cancelable, so only the button closes it. With isExitEnabled the
        // button also finishes context, which must then be an Activity or the cast throws.
        lDialog.setMessage(pMessage)
                .setCancelable(false)
                .setPositiveButton(pOK ,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if(isExitEnabled){
                                ( (Activity) context).finish();}

                            }
                        }

                );


        AlertDialog lAlertDialog = lDialog.create();

        lAlertDialog.show();

    }

}
