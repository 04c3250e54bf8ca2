/*
 * Empties the VOD charge table on the IntentService worker thread, using the DataLayer from the
 * application object. Each queued intent triggers one full clear; the intent's contents are
 * ignored.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;

public class VodCleanService extends IntentService {
    private static final String TAG = VodCleanService.class.getSimpleName();
    public VodCleanService()
    {
        super("com.bradabex.viggoandroidtvlauncher.service.VodCleanService");
    }

    protected void onHandleIntent(Intent workIntent)
    {
        Log.d(TAG, "VOD Clean Started!");
        DataLayer dl = ((TViiiiApplication)getApplicationContext()).getDataLayer();
        dl.clearVODChargeTable();
        Log.d(TAG, "VOD Clean Completed!");
    }


}
