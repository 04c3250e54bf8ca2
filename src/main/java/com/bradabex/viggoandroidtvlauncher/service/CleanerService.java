/*
 * Checks whether the guest info stored on the device still matches the copy on the server, and
 * cleans the box when the two differ or the server copy can't be fetched. onHandleIntent retries
 * the download with a sleep between failures, then picks a cleaning mode. cleanSetTopBox sends the
 * clean broadcasts and resets local user data. reRescheduleMiddayCheck always runs last: it
 * records when the check happened and schedules the next clean operation.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.exception.PerpetualException;
import com.bradabex.viggoandroidtvlauncher.legacy.exception.TempException;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.UpdatebleDataType;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.DataCleanUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.SystemCleanUtils;

import java.io.InputStream;
import java.util.Calendar;

/**
 * Cleaner Service
 */
@SuppressWarnings({"deprecation"})
public class CleanerService extends IntentService {

	private static final String TAG = CleanerService.class.getSimpleName();

	// Attempt counter for the retry loop below. It is an instance field and is reset at the start
	// of onHandleIntent.
	private int indexer = 0;
	// Upper bound on download attempts per intent; the loop leaves early on the first successful
	// pass.
	private int maxTries = 5;
	// Wait between failed attempts, in minutes; the sleep computes delayMins * 1000 * 60, so 5
	// gives 300000 ms.
	private int delayMins = 5;


	public CleanerService() {
		super("com.bradabex.viggoandroidtvlauncher.service.CleanerService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// The same service instance can handle several intents in a row, so the counter is reset
		// to give each intent its full set of attempts.
		indexer = 0;
		InputStream guestInfoStream = null;
		String localGuestInfo = null;
		String cloudGuestInfo = null;

		Context context = getApplicationContext();
		String guestInfoDataUrl = UpdatebleDataType.GUEST_INFO.getGetDataUrl(context);

		// Any exception sleeps and retries, and the sleep also runs after the last failed attempt.
		// With the defaults, five failures block this worker thread for about 25 minutes before
		// the decision below runs.
		while (indexer < maxTries) {
			try {
				indexer++;
				Log.d(TAG, "Current retry # " + indexer + " | max reties # " + maxTries);
				localGuestInfo = Preferences.INSTANCE.getGuestsInfo(context);
				guestInfoStream = WebClient.getInpustStreamFromURL(context, guestInfoDataUrl, true);
				// The stream is closed whether or not conversion succeeds, and errors from close
				// are swallowed so they can't hide the conversion result.
				try {
					cloudGuestInfo = IO.convertStreamToString(guestInfoStream);
				} finally {
					try {
						guestInfoStream.close();
					} catch (Exception e1) {
					}
				}
				Log.d(TAG, "Launcher guests info => " + (localGuestInfo == null ? "is null" : localGuestInfo));
				Log.d(TAG, "Cloud guests info => " + (cloudGuestInfo == null ? "is null" : cloudGuestInfo));

				// Cleared only after a successful download; a TempException sets it to true, and
				// the other failure kinds leave it unchanged.
				Preferences.INSTANCE.setWasSystemCleaner(context, false);
				break;

			} catch (TempException e) {
				Preferences.INSTANCE.setWasSystemCleaner(context, true);
				Log.e(TAG, "Exception:", e);
				Log.d(TAG, "Cloud Guest Name can not be retrived from the server TempException" +
						", going to sleep [" + delayMins + "min] till next check.");
				try {
					Thread.sleep((delayMins * 1000) * 60);
				} catch (InterruptedException e1) {
					Log.e(TAG, "Can't sleep:", e);
				}

				continue;
			} catch (PerpetualException e) {
				Log.e(TAG, "Exception:", e);
				Log.d(TAG, "Cloud Guest Name not equals guest name PerpetualException " +
						",going to sleep [" + delayMins + "min] till next check.");
				try {
					Thread.sleep((delayMins * 1000) * 60);
				} catch (InterruptedException e1) {
					Log.e(TAG, "Can't sleep:", e);
				}
				e.printStackTrace();
				continue;
			} catch (Exception e) {
				Log.e(TAG, "Exception:", e);
				Log.d(TAG, "Cloud Guest Name not equals guest name Exception" +
						",going to sleep [" + delayMins + "min] till next check.");
				try {
					Thread.sleep((delayMins * 1000) * 60);
				} catch (InterruptedException e1) {
					Log.e(TAG, "Can't sleep:", e);
				}
				e.printStackTrace();
				continue;

			}
		}

		// If no attempt succeeded, cloudGuestInfo stays null and the last branch runs, so the box
		// is still cleaned, only without asking for a new welcome message. A missing local copy
		// with a cloud copy present counts as a mismatch.
		if (localGuestInfo != null && cloudGuestInfo != null) {
			if (localGuestInfo.equals(cloudGuestInfo)) {
				Log.d(TAG, "Guests Info equals Cloud Guests Info, no need to clean.");
			} else {
				cleanSetTopBox(context, true);
			}
		} else if (cloudGuestInfo != null) {
			//Complete Cleaning
			cleanSetTopBox(context, true);
		} else {
			//Complete Cleaning, but do not send new welcome message
			cleanSetTopBox(context, false);
		}
		Log.d(TAG, "Reschedule Midday Check.");
		// Reached on every path: a match, a clean, or all retries failing.
		reRescheduleMiddayCheck(context);
	}


	// Sends the clean broadcast first and, if the flag is set, the new-guest broadcast. It then
	// resets user data using the stored default system locale. The flag affects only the second
	// broadcast.
	private void cleanSetTopBox(final Context context, boolean needToSendNewGuestIntent) {

		Log.d(TAG, "Sending intent to start system cleaner.");
		Intent intent = new Intent();
		intent.setAction(Settings.INSTANCE.getINTENT_MIDDAY_SYSTEM_CLEAN_TO_CLEANER_APP());
		context.sendBroadcast(intent);

		if(needToSendNewGuestIntent){
			Log.d(TAG, "Sending intent to get new welcome message.");
			intent = new Intent(Settings.INSTANCE.getINTENT_NEW_GUEST_NAME());
			context.sendBroadcast(intent);
		}else{
			Log.d(TAG, "No need to get new welcome message.");
		}
		DataCleanUtils.resetAllUserData(context, Preferences.INSTANCE.getKeyDefoultSystemLocale(this));
	}

	// Stores the current time as the date of the midday check before asking for the next scheduled
	// clean.
	private void reRescheduleMiddayCheck(Context context) {
		Calendar fromDate = Calendar.getInstance();
		Preferences.INSTANCE.setMiddayFlagCheckedDate(context, fromDate.getTimeInMillis());
		SystemCleanUtils.startScheduledCleanOperation(context);
	}
}
