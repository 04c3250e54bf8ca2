/*
 * Prices and purchase state of tiles and movies are checked and formatted here, and purchase
 * dialogs are requested by broadcasting an Intent with the dialog action from Settings. Each show
 * method fills that Intent with BradabexDialog extra keys (title, content, button labels, scenario
 * id, tile id or error code, icon) and sends it with context.sendBroadcast, so whatever receives
 * that action does the display. The confirmation dialog combines the other helpers: the shared
 * price formatter, the currency symbol lookup, the purchase duration text and the translated title
 * and text from the current Config. isTilePurchased reads a Purchase from the DataLayer and writes
 * its status back when it has expired.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.object.Price;
import com.bradabex.viggoandroidtvlauncher.object.Purchase;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseModel;
import com.bradabex.viggoandroidtvlauncher.object.PurchaseStatus;
import com.bradabex.viggoandroidtvlauncher.object.Tile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

public class PriceUtilities {

    /**
     * Built once when the class loads, from the default pattern and the symbols of the default
     * locale in Settings; getPriceFormat hands out this same instance to every caller rather than
     * a new one.
     */
    private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat(Settings.INSTANCE.getDEFAULT_DECIMAL_FORMAT(), new DecimalFormatSymbols(Settings.INSTANCE.getDEFAULT_LOCALE()));

    public static DecimalFormat getPriceFormat() {
        return DECIMAL_FORMAT;
    }

    /**
     * Treats the argument as an ISO 4217 code such as "EUR" and returns its symbol for the default
     * locale. Currency.getInstance throws on a null or unknown code, and any exception leaves the
     * result as "", so callers get an empty symbol instead of an error.
     */
    public static String getCurrencyFormat(String currencySymbol) {
        String rtnVal = "";
        try {
            Currency currency = Currency.getInstance(currencySymbol);
            rtnVal = currency.getSymbol(Settings.INSTANCE.getDEFAULT_LOCALE());
        } catch (Exception exp) {

        }
        return rtnVal;
    }

    /**
     * Salable only when the tile has a price object whose value is above zero; a null price, a
     * zero or a negative value all give false. The tile itself must not be null.
     */
    public static boolean isTileSalable(Tile tile) {
        Price price = tile.getPrice();
        return price != null && price.getValue() > 0;
    }

    /**
     * Returns true only when a purchase is stored for the tile id, it has not expired and its
     * status is BOUGHT; no stored purchase gives false. An expired purchase is reset to SALABLE
     * both on the object and in the DataLayer, by tile id, as a side effect of this check, and the
     * result is then false.
     */
    public static boolean isTilePurchased(DataLayer dataLayer, Tile tile) {
        boolean isPurchased = false;

        Purchase tilePurchase = dataLayer.getPurchase(tile.getId());

        if (tilePurchase != null) {
            if (DateUtils.isExpired(tilePurchase.getExpiry())) {
                tilePurchase.setStatus(PurchaseStatus.SALABLE);
                dataLayer.updatePurchaseStatus(tilePurchase.getTileId(), tilePurchase.getStatus().getId());
            } else {
                // Only the BOUGHT status counts; a purchase that is still within its expiry but
                // has any other status gives false.
                isPurchased = (tilePurchase.getStatus() == PurchaseStatus.BOUGHT
                        && !DateUtils.isExpired(tilePurchase.getExpiry())) ? true : false;
            }

        }
        return isPurchased;
    }

    /**
     * Builds the duration text for a tile's price; the tile and its price must not be null. With a
     * non-empty expiry, TOMORROW and AFTER format that date through DateUtils, and AFTER returns
     * at once even if that gives "". Otherwise an empty result is replaced by the 24-hour
     * limitation text unless the model is CHECK_OUT. Example: TOMORROW with an empty expiry yields
     * the 24-hour text, while CHECK_OUT always yields "".
     */
    public static String getPurchaseDuration(Tile tile) {
        PurchaseModel purchaseModel = tile.getPrice().getPurchaseModel();
        String strDate = tile.getPrice().getExpiry();
        String dateString = "";
        if (!StringUtilities.isNullOrEmpty(strDate)) {
            if (purchaseModel == PurchaseModel.TOMORROW) {
                dateString = DateUtils.getTomorrowSpecificDate(strDate);
            } else if (purchaseModel == PurchaseModel.AFTER) {
                dateString = DateUtils.getAfterSpecificDate(strDate);
                return dateString;
            }
        }

        if (StringUtilities.isNullOrEmpty(dateString)
                && purchaseModel != PurchaseModel.CHECK_OUT) {
            dateString = DateUtils.get24HDurationLimitationString();
        }

        return dateString;
    }

    /**
     * The price comes from the movie when one is passed, otherwise from the tile, but the tile is
     * required either way because its title and id go into the dialog. A non-empty translated
     * confirmation text from the Config replaces the whole generated content; otherwise a string
     * resource is formatted with the title, currency symbol, formatted price and a duration.
     */
    public static void showPurchaseConfirmationDialog(Context context, Movie movie, Tile tile) {
        Price price;
        if (movie == null) {
            price = tile.getPrice();
        } else {
            price = movie.getPrice();
        }

        String alertTitle = PriceUtilities.getPurchaseConfirmationTitle(context);

        String alertContent;

        String customAlertContent = PriceUtilities.getPurchaseConfirmationText(context);
        if (StringUtilities.isNullOrEmpty(customAlertContent)) {
            // This default stays in place for the CHECK_OUT model; any other model replaces it
            // with a computed duration below.
            String customAlertContentPurchaseDuration = "check-out";

            if (movie == null) {
                if (price.getPurchaseModel() != PurchaseModel.CHECK_OUT) {
                    customAlertContentPurchaseDuration = PriceUtilities.getPurchaseDuration(tile);
                }

                // An empty duration switches to the no-expiry resource, which takes three
                // arguments instead of four.
                if (customAlertContentPurchaseDuration.equals("")) {
                    alertContent = String.format(context.getString(R.string.purchase_confirmation_content_tile_no_exp), tile.getTitle().getLocalizedText(context),
                            PriceUtilities.getCurrencyFormat(price.getCurrency()), PriceUtilities.getPriceFormat().format(price.getValue()));
                } else {
                    alertContent = String.format(context.getString(R.string.purchase_confirmation_content_tile), tile.getTitle().getLocalizedText(context),
                            PriceUtilities.getCurrencyFormat(price.getCurrency()),
                            PriceUtilities.getPriceFormat().format(price.getValue()),
                            customAlertContentPurchaseDuration);
                }
            } else {
                // For movies the duration comes from the movie itself, and the same four-argument
                // resource is used even when that duration is empty.
                if (price.getPurchaseModel() != PurchaseModel.CHECK_OUT) {
                    customAlertContentPurchaseDuration = movie.getPurchaseDuration();
                }
                // The title shown here is the tile's title, also in the movie branch.
                alertContent = String.format(context.getString(R.string.purchase_confirmation_content_movie), tile.getTitle().getLocalizedText(context),
                        PriceUtilities.getCurrencyFormat(price.getCurrency()), PriceUtilities.getPriceFormat().format(price.getValue()), customAlertContentPurchaseDuration);
            }
        } else {
            alertContent = customAlertContent;
        }

        // The movie extra is null for tile purchases; the PURCHASE_CONFIRMATION scenario and the
        // tile id are what the receiver gets to identify what is being confirmed.
        Intent dialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_VOD_MOVIE(), movie);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_MOVIE_TITLE(), tile.getTitle().getLocalizedText(context));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), alertTitle);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), alertContent);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), false);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.confirm));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.cancel));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.PURCHASE_CONFIRMATION);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), tile.getId());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
        context.sendBroadcast(dialogIntent);
    }

    /**
     * Tile-only form: price, duration and title all come from the tile.
     */
    public static void showPurchaseConfirmationDialog(Context context, Tile tile) {
        PriceUtilities.showPurchaseConfirmationDialog(context, null, tile);
    }

    /**
     * Delegates with a null movie, so the completed dialog carries a null movie extra.
     */
    public static void showPurchaseCompletedDialog(Context context, String movieName, int tileId) {
        PriceUtilities.showPurchaseCompletedDialog(context, null, movieName, tileId);
    }

    /**
     * Completed dialog that is flagged not cancellable and only-negative-buttons, with both button
     * labels set to the same OK text and the just-OK content; no movie extra is added.
     */
    public static void showPurchaseCompletedDialogOneButton(Context context, String movieName, int tileId) {
        Intent dialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_CANCELLABLE(), false);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_completed_title));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_completed_content_just_ok), movieName));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.ok));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.ok));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.PURCHASE_COMPLETED);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), tileId);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
        context.sendBroadcast(dialogIntent);
    }

    /**
     * Completed dialog flagged only-positive-buttons, with a single Open label and the regular
     * completed content; no negative label is set.
     */
    public static void showPurchaseCompletedDialogOnlyOpenButton(Context context, String movieName, int tileId) {
        Intent dialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_CANCELLABLE(), false);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_completed_title));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_completed_content), movieName));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_POSITIVE_BUTTONS_NEEDED(), true);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.open));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.PURCHASE_COMPLETED);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), tileId);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
        context.sendBroadcast(dialogIntent);
    }

    /**
     * Full completed dialog with Open and Later labels; movie may be null, as the three-argument
     * overload passes.
     */
    public static void showPurchaseCompletedDialog(Context context, Movie movie, String movieName, int tileId) {
        Intent dialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_VOD_MOVIE(), movie);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_CANCELLABLE(), false);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_completed_title));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_completed_content), movieName));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), false);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.open));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.later));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.PURCHASE_COMPLETED);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_TILE_ID(), tileId);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
        context.sendBroadcast(dialogIntent);
    }

    /**
     * Title and content are chosen by comparing errorCode with the response codes from Settings,
     * first match wins. Charge-permission-denied uses the no-post title and content; the error
     * code uses the failed title with the 404 content; bad-request reuses that content and swaps
     * the text "404" for "400" in the title; any other code puts purchaseFailureReason into the
     * generic failed content. The raw errorCode is sent as its own extra too.
     */
    public static void showPurchaseFailedDialog(Context context, int errorCode, Movie movie, String purchaseFailureReason) {

        Intent dialogIntent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_VOD_MOVIE(), movie);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_CANCELLABLE(), false);
        if (errorCode == Settings.INSTANCE.getRESPONSE_CHARGE_PERMISSION_DENIED()) {
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_no_post_title));
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_no_post_content_401)));
        } else if (errorCode == Settings.INSTANCE.getRESPONSE_ERROR()) {
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_failed_title));
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_failed_content_404)));
        } else if (errorCode ==  Settings.INSTANCE.getRESPONSE_BADREQUEST()) {
            // replace changes the title only if the resource text contains "404"; otherwise the
            // title is the same as in the branch above.
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_failed_title).replace("404", "400"));
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_failed_content_404)));
        } else {
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), String.format(context.getString(R.string.purchase_failed_content), purchaseFailureReason));
            dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.purchase_failed_title));
        }

        // Every failure dialog, whatever the code, gets one OK negative button and is flagged not
        // cancellable.
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.ok));
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.PURCHASE_FAILED);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ERROR_CODE(), errorCode);
        dialogIntent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_ICON(), R.drawable.purchaseicon);
        context.sendBroadcast(dialogIntent);
    }

    /**
     * Form without a movie; the movie extra is sent as null.
     */
    public static void showPurchaseFailedDialog(Context context, int errorCode, String purchaseFailureReason) {
        showPurchaseFailedDialog(context, errorCode, null, purchaseFailureReason);
    }

    /**
     * Reads the translated title from the Config held in DataManager; any exception along that
     * chain (missing config, translations or entry, or a failed cast) is swallowed. A null or
     * empty result falls back to the purchase_confirmation_title resource.
     */
    private static String getPurchaseConfirmationTitle(Context context) {
        String title = null;
        try {
            title = ((Config) DataManager.INSTANCE.getConfig().getValue()).getTranslations().getPurchaseConfirmationTitle().getLocalizedText(context);
        } catch (Exception exp) {
        }
        if (StringUtilities.isNullOrEmpty(title)) {
            title = context.getString(R.string.purchase_confirmation_title);
        }
        return title;
    }

    /**
     * Same lookup for the content but with no fallback: null is returned on any failure, and the
     * caller treats null like empty and builds its own text.
     */
    private static String getPurchaseConfirmationText(Context context) {
        String text = null;
        try {
            text = ((Config) DataManager.INSTANCE.getConfig().getValue()).getTranslations().getPurchaseConfirmationText().getLocalizedText(context);
        } catch (Exception exp) {
        }
        return text;
    }
}
