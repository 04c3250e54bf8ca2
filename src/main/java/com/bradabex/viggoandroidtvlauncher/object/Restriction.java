/*
 * Lists the preconditions a tile can carry, and for each one how to test it and how to tell the
 * user it failed. validate returns the live check result. activateValidationFailure broadcasts a
 * dialog request, and the receiver of INTENT_SHOW_DIALOG reads its extras: title, text, button
 * flag and labels, and a scenario id. Neither method calls the other.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.content.Context;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils;

public enum Restriction {
	INTERNET,
	CHECK_IN;
	
	/**
	 * Asks for the current state on every call, with no caching.
	 */
	public boolean validate(Context context) {
		switch (this) {
			case CHECK_IN:
				return GuestUtils.isCheckedIn(context);
			case INTERNET:
				return WebClient.isInternetActive();
		}
		
		// Reached only by a constant with no case above, since both current constants return
		// earlier.
		return false;
	}
	
	/**
	 * Broadcasts unconditionally, whatever validate would return at this moment.
	 */
	public void activateValidationFailure(Context context) {
		
		switch (this) {
		case CHECK_IN:
			String restrictionTitle = null;
			String restrictionMsg = null;
			// Any exception along the config chain, such as a null link, stops the reads there. If
			// the title read succeeds and the text read fails, the title stays set.
			try {
				restrictionTitle = DataManager.INSTANCE.getConfig().getValue().getTranslations().getCheckInRestrictionTitle().getLocalizedText(context);
				restrictionMsg = DataManager.INSTANCE.getConfig().getValue().getTranslations().getCheckInRestrictionText().getLocalizedText(context);
			} catch (Exception e) {
				// Missing translations fall back to the default strings below
			}
			
			Intent intent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
			// Title and text fall back separately to resource strings when null or empty.
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), 
			        !StringUtilities.isNullOrEmpty(restrictionTitle) ? restrictionTitle :  
			            context.getString(R.string.title_wipe_user_data_configrmation_box));
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(),
			        !StringUtilities.isNullOrEmpty(restrictionMsg) ? restrictionMsg :
			            context.getString(R.string.restriction_msg_check_in));
			// CHECK_IN sets this flag true while INTERNET sets it false, and both still pass
			// positive and negative labels.
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.proceed));
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.cancel));
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.CHECK_IN_REQUIRED);
			context.sendBroadcast(intent);
			break;
		case INTERNET:
			// intent is declared in the CHECK_IN case, but the whole switch shares one scope. So
			// this case reuses the name and must assign it before use.
			intent = new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
			 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.title_wipe_user_data_configrmation_box));
				 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), context.getString(R.string.restriction_msg_internet_access));
			 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), false);
			 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.proceed));
			 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.cancel));
			 intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.NO_INTERNET_ACCESS);
			 context.sendBroadcast(intent);
			break;
		}
		
		
		
	}
}
