/*
 * Deletes all stored purchases on the IntentService worker thread and logs the row count that
 * clearPurchases returns. The DataLayer comes from the application object, so this only works when
 * the application class is TViiiiApplication.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;

public class PurchasesHistoryCleanerIntentService extends IntentService {
    private static final String TAG = PurchasesHistoryCleanerIntentService.class.getSimpleName();
    public PurchasesHistoryCleanerIntentService()
    {
        super("com.bradabex.viggoandroidtvlauncher.service.PurchasesHistoryCleanerIntentService");
    }

    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Purchases clean started.");

        DataLayer dl = ((TViiiiApplication)getApplicationContext()).getDataLayer();

        int count = dl.clearPurchases();

        Log.d(TAG, "Purchases removed: "+count);
    }
}
