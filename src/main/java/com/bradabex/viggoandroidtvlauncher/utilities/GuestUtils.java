/*
 * Reads the guest list stored as a JSON string in preferences and returns it parsed. It also
 * exposes the first guest's name and reservation id, and a checked-in flag based on whether that
 * string is present.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.object.GuestInfo;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

public class GuestUtils {

    /**
     * Indexing [0] is sound because getGuestsInformation returns null rather than an empty array.
     */
    public static String getFirstGuestName(final Context context) {
        GuestInfo[] guests = getGuestsInformation(context);
        return guests == null ? null : guests[0].getGuestName();
    }

    public static String getFirstGuestReservationNumber(final Context context) {
        GuestInfo[] guests = getGuestsInformation(context);
        return guests == null ? null : guests[0].getGuestReservationId();
    }

    /**
     * Null comes back for a missing or empty string, a null parse result, or a zero-length array,
     * so callers need only a null check.
     */
    public static GuestInfo[] getGuestsInformation(final Context context) {
        String sharedGuestInfoStr = Preferences.INSTANCE.getGuestsInfo(context);
        if (StringUtilities.isNullOrEmpty(sharedGuestInfoStr)) {
            return null;
        }
        GuestInfo[] guests = JsonOperator.INSTANCE.parseGuestsInfo(sharedGuestInfoStr);
        return guests != null && guests.length > 0 ? guests : null;
    }

    /**
     * Only checks that the stored string is non-empty, without parsing it, so this can be true
     * while getGuestsInformation returns null.
     */
    public static boolean isCheckedIn(final Context context) {
        String sharedGuestInfoStr = Preferences.INSTANCE.getGuestsInfo(context);
        return !StringUtilities.isNullOrEmpty(sharedGuestInfoStr);
    }
}
