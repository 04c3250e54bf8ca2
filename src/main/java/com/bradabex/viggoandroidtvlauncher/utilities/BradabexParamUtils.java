/*
 * Substitutes placeholder tokens such as %room% or %hotel% in text with live values for the
 * device. prepareBradabexText walks the PARAMS list and, for each token, asks getBradabexParam for
 * its value. getBradabexParam reads from saved preferences, from the application object, from
 * guest data or from the locale. Any value that comes back null or empty becomes "", so the token
 * is removed from the text rather than left in place.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

public class BradabexParamUtils {

  public static final String API_KEY = "%apikey%";
  public static final String ROOM = "%room%";
  public static final String CUSTOMER = "%customer%";
  public static final String LANGUAGE = "%language%";
  public static final String HOTEL = "%hotel%";
  public static final String LONGTITUDE = "%lon%";
  public static final String LATITUDE = "%lat%";
  public static final String TV_ID = "%tvset%";

  /**
   * Tokens are replaced in this order by prepareBradabexText, and only tokens listed here are ever
   * substituted.
   */
  public static final String[] PARAMS = new String[]{API_KEY, ROOM, CUSTOMER, LANGUAGE, HOTEL, LONGTITUDE, LATITUDE, TV_ID};

  /**
   * Picks the source of the value by comparing the token case-insensitively, so "%ROOM%" resolves
   * like "%room%". A name matching no token falls through every branch and yields "". The
   * context's application context must be a TViiiiApplication, or the cast throws.
   */
  public static String getBradabexParam(Context context, String originalParamName) {
    String replacement = null;
    TViiiiApplication sAPP =  ((TViiiiApplication)context.getApplicationContext());
    if (originalParamName.equalsIgnoreCase(API_KEY)) {
      replacement = Preferences.INSTANCE.getKeyRegid(context);
    } else if (originalParamName.equalsIgnoreCase(ROOM)) {
      String roomNumber = sAPP.getRoomNumber();
      // Left null when no room number is set, so the final check below turns it into "".
      if (roomNumber != null) replacement = "" + roomNumber;
    } else if (originalParamName.equalsIgnoreCase(CUSTOMER)) {
      replacement = GuestUtils.getFirstGuestName(context);
      if (!StringUtilities.isNullOrEmpty(replacement)) {
        // Removes every occurrence of the configured marker text from the first guest's name. This
        // step is skipped for a null or empty name, which ends as "".
        replacement = replacement.replace(Settings.INSTANCE.getHACK_GUEST_NAME_I18N(), "");
      }
    } else if (originalParamName.equalsIgnoreCase(LANGUAGE)) {
      // On a hub device, or below API 21, the language comes from MultilangUtils. Otherwise it is
      // the language code of the resources' configured locale, for example "en".
      if (FileSystem.isHub() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        Log.d("getLocalizedText", "nooooo Build.VERSION.SDK_INT >= 21");
        replacement = MultilangUtils.INSTANCE.getSystemLocale(context);
      } else {
        Log.d("getLocalizedText", " Build.VERSION.SDK_INT >= 21");
        replacement = context.getResources().getConfiguration().locale.getLanguage();
      }
    } else if (originalParamName.equalsIgnoreCase(HOTEL)) {
      replacement = Preferences.INSTANCE.getHotelName(context);
    } else if (originalParamName.equalsIgnoreCase(LATITUDE)) {
      replacement = Preferences.INSTANCE.getKeyLatitude(context);
    } else if (originalParamName.equalsIgnoreCase(LONGTITUDE)) {
      replacement = Preferences.INSTANCE.getKeyLongitude(context);
    } else if (originalParamName.equalsIgnoreCase(TV_ID)) {
      replacement = Preferences.INSTANCE.getKeyWifiMac(context);
    }

    // Ensures the result is never null, so callers can pass it straight to String.replace.
    if (StringUtilities.isNullOrEmpty(replacement)) {
      replacement = "";
    }
    return replacement;
  }

  public static String prepareBradabexText(Context context, String textResource) {
    // Null or empty text is returned as given, and no parameter values are fetched.
    if (StringUtilities.isNullOrEmpty(textResource)) {
      return textResource;
    }
    String result = textResource;
    // Every token in PARAMS is replaced wherever it appears, and each value is fetched even when
    // the token is absent. Matching here is case-sensitive, unlike getBradabexParam: with room 12,
    // "Room %room%" becomes "Room 12", but "%ROOM%" is left as is.
    for (String currentParam : PARAMS) {
      result = result.replace(currentParam, BradabexParamUtils.getBradabexParam(context, currentParam));
    }
    return result;
  }
}
