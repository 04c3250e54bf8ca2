/*
 * Starts ReportIntentService with an explicit Intent carrying the reporter id, extra data and
 * status as the extras "reporter", "extraData" and "reporterStatus".
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.service.ReportIntentService;

public class ReportUtils {


    public static void reportToCloud(Context context, Integer reporter, String extraData, String reporterStatus) {
        Intent intent = new Intent(context, ReportIntentService.class);
        intent.putExtra("reporter", reporter);
        intent.putExtra("extraData", extraData);
        intent.putExtra("reporterStatus", reporterStatus);
        context.startService(intent);
    }

}
