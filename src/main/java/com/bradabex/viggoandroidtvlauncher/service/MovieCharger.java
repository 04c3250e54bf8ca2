/*
 * Charges for a VOD movie in the background. Before the request, the movie's charge row is set to
 * PENDING. It then calls the charge URL passed as the first parameter. On the main thread it maps
 * the returned code to BOUGHT, or back to SALABLE. Each status change is announced by a broadcast
 * that refreshes the charge button, followed by a purchase-completed or purchase-failed dialog.
 * movieId is computed in onPreExecute and shared by the later steps.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.object.VODCharge;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities;

public class MovieCharger extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "VODCharger";

	private Context context;
	private TViiiiApplication app;
	private DataLayer dl;
	private Movie movie;
	private int tileId;
	private String title;
	private String movieId;

    public MovieCharger(Context context, String title, Movie movie, int tileId) {
		this.context = context;
		this.movie = movie;
		this.tileId = tileId;
		this.app = (TViiiiApplication) context.getApplicationContext();
		this.dl = app.getDataLayer();
		this.title = title;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        // Set here rather than in the constructor; doInBackground and onPostExecute both depend on
        // it already being computed.
        movieId = MovieUtilities.getMovieId(movie.getImdbId(), tileId);

		Log.d(TAG, "MovieCharger onPreExecute()");
	}

	@Override
	protected Integer doInBackground(String... params) {
		Log.d(TAG, "MovieCharger doInBackground()");
		
		// Stays -1 when there is no network or the request throws; onPostExecute treats any value
		// <= 0 as a failed charge.
		int returnCode = -1;

        VODCharge charge = dl.getVODCharge(movieId);
		String purchaseDuration = movie.getPurchaseDuration();

		// Insert or update, so a PENDING row exists whichever way the movie was stored before.
		if (charge == null) {
			dl.insertVODMovieToVODChargeTable(movieId,
			PurchaseStatus.PENDING.getId(), purchaseDuration);
		} else {
			dl.updateVODMovieInVODChargeTable(movieId, PurchaseStatus.PENDING.getId(),
					purchaseDuration);
		}

		// Sent before the network call so the button can show the pending state while the request
		// runs.
		sendRefreshButtonUI();

		if (WebClient.isNetworkConnectionAvailable(context)) {
			try {
				// The caller must pass the charge URL as the first execute argument.
				String url = params[0];
				returnCode = WebClient.getResponseCodeFromURL(context, url);
			} catch (Exception e) {
				Log.e(TAG, "VOD CHARGE = > : " + e.toString());
			}
		}

		return returnCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.d(TAG, "MovieCharger onPostExecute()");
		Log.d(TAG, "Result is : " + result);

		// A null, zero or negative result (including the -1 default) puts the movie back on sale.
		if (result == null || result <= 0) {
			// if the server has been couldn't access communication, the user will have to
			// carry out the purchase again by using the button
			resetButtonStateToSalableState(result);
		} else {
			if (result == Settings.INSTANCE.getRESPONSE_OK()) {
				// The operator's auth process was successful
				VODCharge charge = dl.getVODCharge(movieId);
				// The row may have been removed since doInBackground; without it the purchase is
				// treated as failed.
				if (charge != null) {
					charge.setStatus(PurchaseStatus.BOUGHT);

					dl.updateVODMovieInVODChargeTable(
							charge.getMovie_id(),
							charge.getStatus().getId(),
							movie.getPurchaseDuration());

					sendRefreshButtonUI();
					PriceUtilities.showPurchaseCompletedDialog(context, movie, title, tileId);

				} else {
					resetButtonStateToSalableState(result);
				}
			} else if (result == Settings.INSTANCE.getRESPONSE_CHARGE_PERMISSION_DENIED()) {
				// The operator's auth process was rejected
				resetButtonStateToSalableState(result);
			} else if (result == Settings.INSTANCE.getRESPONSE_ERROR()) {
				resetButtonStateToSalableState(result);
			} else if (result == Settings.INSTANCE.getRESPONSE_BADREQUEST()) {
				resetButtonStateToSalableState(result);
			}
		}
	}

	/**
	 * Sets the row back to SALABLE if it still exists. The refresh broadcast and the failure
	 * dialog run in every case, and the dialog gets the result code.
	 */
	private void resetButtonStateToSalableState(int resultCode) {
		// Since the result value wasn't expected, just set the charge status to SALABLE
		VODCharge charge = dl.getVODCharge(movieId);
		if (charge != null) {
			charge.setStatus(PurchaseStatus.SALABLE);
			dl.updateVODMovieInVODChargeTable(
					charge.getMovie_id(),
					charge.getStatus().getId(),
					movie.getPurchaseDuration());
		}
		sendRefreshButtonUI();
		PriceUtilities.showPurchaseFailedDialog(context, resultCode, movie, title);
	}

	/**
	 * The extras carry movieId and tileId so receivers can tell which button to update.
	 */
	private void sendRefreshButtonUI() {
		Intent i = new Intent(Settings.INSTANCE.getINTENT_VOD_CHARGE_BTN());
		i.putExtra("movie_id", movieId);
		i.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), tileId);
		context.sendBroadcast(i);
	}
}
