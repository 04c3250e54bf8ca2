package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.util.ArrayList;

import kotlinx.coroutines.GlobalScope;

/**
 * Wipes what a guest leaves behind: name and reservation, private messages, the new-message
 * notification and the web browser's cookies and storage. Used at check-out, at the midday clean
 * and before new guest info is loaded.
 */
public class DataCleanUtils {

    private static final String TAG = DataCleanUtils.class.getSimpleName();

    public static void resetGuestName(Context context) {
        Log.d(TAG, "resetGuestName");
        Preferences.INSTANCE.setGuestsInfo(context, "");
        Preferences.INSTANCE.setKeyReservationInfo(context, "");
        Preferences.INSTANCE.setKeyUID(context, "0");
        DataManager.INSTANCE.getGuestName().postValue("");
    }

    public static void resetRemoteNotification(Context context) {
        Preferences.INSTANCE.setNeedToNotificateAboutNewMessages(context, false);
    }

    public static void resetWebBrowserUserData(Context context) {
        Log.d(TAG, "resetWebBrowserUserData");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
        WebViewDatabase.getInstance(context).clearFormData();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    /**
     * A non-empty locale also switches the launcher back to that language (the stored default
     * system locale at check-out); null keeps the current language.
     */
    public static void resetAllUserData(Context context, String locale) {
        Log.d(TAG, "resetAllUserData locale=" + locale);
        resetGuestName(context);
        DataLayer dataLayer = ((TViiiiApplication) context.getApplicationContext()).getDataLayer();
        if (dataLayer != null) {
            dataLayer.clearPrivateMessages();
        }
        DataManager.INSTANCE.getNewMessages().postValue(new ArrayList<>());
        resetRemoteNotification(context);
        resetWebBrowserUserData(context);
        if (locale != null && !locale.isEmpty()) {
            MultilangUtils.INSTANCE.updateLanguageAndRefreshUI(context, locale, null, GlobalScope.INSTANCE);
        }
    }
}
