/*
 * Builds a module report URL from the intent's extras and sends it to the cloud on the
 * IntentService worker thread. A missing reporter id becomes 30, and a missing or empty status
 * becomes "ERROR". The reporter version is always "0", and the URL also carries the Wi-Fi MAC and
 * the app version. Any failure while building or sending is logged and the report is dropped.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.legacy.application.AndroidApplication;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

/**
 * Intent service to generate URL and send to WebClient to report to cloud
 */
public class ReportIntentService extends IntentService {
    private static final String TAG = ReportIntentService.class.getSimpleName();

    private static final String URL_MODULE_REPORTS_HANDLER = "api/2.0/stb/module-report/";
    /**
     * The numbered %n$s placeholders fill in the six arguments by position: MAC, request id,
     * reporter, reporter version, status and raw data.
     */
    private static final String STRING_FORMAT_REPORT_URL = "?mac=%1$s&requestId=%2$s&reporter=%3$s&ReporterVersion=%4$s&ReportStatus=%5$s&ReportRawData=%6$s";

    public static final String EXTRA_KEY_DATA = "extraData";
    public static final String EXTRA_KEY_REPORTER_STATUS = "reporterStatus";
    public static final String EXTRA_KEY_REPORTER = "reporter";

    private static final int DEFAULT_REPORTER_ID = 30;
    private static final String DEFAULT_REPORTER_VERSION = "0";
    private static final String DEFAULT_REPORTER_STATUS = "ERROR";

    public ReportIntentService()
    {
        super("com.bradabex.viggoandroidtvlauncher.service.ReportIntentService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        Log.d(TAG, "Intent received,starting service.");

        int type = workIntent.getIntExtra(EXTRA_KEY_REPORTER, DEFAULT_REPORTER_ID);
        // The data and status extras may be absent and come back as null; only status gets a
        // default below.
        String data = workIntent.getStringExtra(EXTRA_KEY_DATA);
        String status = workIntent.getStringExtra(EXTRA_KEY_REPORTER_STATUS);

        try {
            String appVersion = AndroidApplication.getAppVersion(getApplicationContext());
            String url = WebClient.getReportURL(getApplicationContext(),
                    Preferences.INSTANCE.getKeyWifiMac(getApplicationContext()),
                    appVersion,
                    type,
                    DEFAULT_REPORTER_VERSION,
                    StringUtilities.isNullOrEmpty(status) ? DEFAULT_REPORTER_STATUS : status,
                    data);

            WebClient.reportToCloud(getApplicationContext(), url);
        } catch (Exception e) {
            Log.e(TAG, "Exception occured : ", e);
        }
    }
}
