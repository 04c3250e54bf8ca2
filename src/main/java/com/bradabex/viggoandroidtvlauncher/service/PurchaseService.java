/*
 * Charges for a tile purchase and keeps the stored purchase record in line with the result.
 * doInBackground first marks the record PENDING, then calls the charge URL passed as its first
 * parameter. It returns the HTTP response code, or -1 when there is no network or the call throws.
 * onPostExecute turns that code into a BOUGHT record with a completion dialog, or resets the
 * record to SALABLE and shows a failure dialog. Both phases look the tile up again by tileId in
 * the config held by DataManager.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Purchase;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseModel;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities;
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView;

/**
 * AsyncTask that charges a tile purchase and updates its stored state.
 */
public class PurchaseService extends AsyncTask<String, Integer, Integer>
{
    private static final String TAG = PurchaseService.class.getSimpleName();

    private Context context;
    private DataLayer dl;
    private int tileId;
    /**
     * Shown in the completion and failure dialogs.
     */
    private String title;

    public PurchaseService(Context context, DataLayer dl, int tileId, String title)
    {
        this.context = context;
        this.dl = dl;
        this.tileId = tileId;
        this.title = title;
    }
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(TAG, "PurchaseService onPreExecute()");
    }

    @Override
    protected Integer doInBackground(String... params) {
        Log.d(TAG, "PurchaseService doInBackground()");
        int res = -1;
        Purchase purchase = dl.getPurchase(tileId);
        Tile tile = ((Config) DataManager.INSTANCE.getConfig().getValue()).getTiles().get(tileId);
        PurchaseModel purchaseModel = tile.getPrice().getPurchaseModel();
        String dateString = PriceUtilities.getPurchaseDuration(tile);

        // With no record yet, a PENDING row is inserted only when the tile has a duration or uses
        // CHECK_OUT. Otherwise no row exists, and onPostExecute later decides using the duration
        // alone.
        if (purchase == null) {
            if (!StringUtilities.isNullOrEmpty(dateString) || purchaseModel == PurchaseModel.CHECK_OUT) {
                dl.insertPurchase(tileId, PurchaseStatus.PENDING.getId(), dateString);
            }
        } else {
            dl.updatePurchase(tileId, PurchaseStatus.PENDING.getId(), dateString);
        }
        if (WebClient.isNetworkConnectionAvailable(context)) {
            try {
                // A call with no parameters throws inside this try block, so the result stays -1.
                String charge = params[0];
                res = WebClient.getResponseCodeFromURL(context, charge);
            } catch (Exception e) {
                Log.e(TAG, "VOD CHARGE = > : " + e.toString());
            }
        }
        return res;
    }

    /**
     * The dialog depends on the display type first and then on whether the purchase has a
     * duration.
     */
    private void showCompleted(Context context, String handle, int id, Tile tile, String dateString) {
        String expDate = PriceUtilities.getPurchaseDuration(tile);
        PurchaseModel m = tile.getPrice().getPurchaseModel();
        if (tile.getDisplayType().equals(BradabexTileView.DisplayType.ARTICLE_WITH_ICON) || tile.getDisplayType().equals(BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE) || tile.getDisplayType().equals(BradabexTileView.DisplayType.IFRAME)) {
            if (tile.getDisplayType().equals(BradabexTileView.DisplayType.ARTICLE_WITH_ICON) || tile.getDisplayType().equals(BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE)) {
                // Only the two article types also broadcast removal of the buy button; IFRAME gets
                // just the one-button dialog.
                Intent i = new Intent(Settings.INSTANCE.getINTENT_UI_REMOVE_BROWSER_BUY_BUTTON());
                context.sendBroadcast(i);
            }

            PriceUtilities.showPurchaseCompletedDialogOneButton(context, handle, id);
        } else if (dateString.equals("")) {
            PriceUtilities.showPurchaseCompletedDialogOnlyOpenButton(context, handle, id);
        } else {
            PriceUtilities.showPurchaseCompletedDialog(context, handle, id);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "PurchaseService onPostExecute()");
        Log.d(TAG, "Result is : "+result);

        // Covers the -1 that doInBackground returns for no network or an exception.
        if (result == null || result <= 0) {
            resetButtonStateToSalableState(result);
        } else {
            if (result == Settings.INSTANCE.getRESPONSE_OK()) {
                Purchase purchase = dl.getPurchase(tileId);
                Tile tile = ((Config) DataManager.INSTANCE.getConfig().getValue()).getTiles().get(tileId);
                String dateString = PriceUtilities.getPurchaseDuration(tile);

                if (purchase != null) {
                    purchase.setStatus(PurchaseStatus.BOUGHT);
                    dl.updatePurchaseWithDuration(tileId, purchase.getStatus().getId(), dateString);
                    showCompleted(context, title, tileId, tile, dateString);
                } else {
                    // With no stored record, success is shown only when there is no duration. With
                    // a duration, the reset finds no row and just shows the failure dialog.
                    if (StringUtilities.isNullOrEmpty(dateString)) {
                        showCompleted(context, title, tileId, tile, dateString);
                    } else {
                        resetButtonStateToSalableState(result);
                    }
                }
            } else if (result == Settings.INSTANCE.getRESPONSE_CHARGE_PERMISSION_DENIED()) {
                    resetButtonStateToSalableState(result);
            }
            else if (result == Settings.INSTANCE.getRESPONSE_ERROR()) {
                resetButtonStateToSalableState(result);
            }
            else if (result == Settings.INSTANCE.getRESPONSE_BADREQUEST()) {
                resetButtonStateToSalableState(result);
            }
        }
    }

    /**
     * The result code is passed on so the failure dialog can reflect it.
     */
    private void resetButtonStateToSalableState(int result) {
        Purchase purchase = dl.getPurchase(tileId);
        if (purchase != null) {
            purchase.setStatus(PurchaseStatus.SALABLE);
            dl.updatePurchaseStatus(tileId, purchase.getStatus().getId());
        }
        PriceUtilities.showPurchaseFailedDialog(context, result, title);
    }
}
