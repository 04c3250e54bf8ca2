/*
 * Groups the configurable localized texts as MultilangString fields, each with a getter and setter
 * and no defaults, so any unset text reads as null. Restriction reads checkInRestrictionTitle and
 * checkInRestrictionText through a config chain. It falls back to resource strings when either is
 * null or empty.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class Translations {

    private MultilangString businessUnitName;
    private MultilangString operationalUnitName;

    /**
     * Each title and text pair is set and read separately, so one half can be null while the other
     * is set.
     */
    private MultilangString tileAlertTitle;
    private MultilangString tileAlertText;

    private MultilangString purchaseConfirmationTitle;
    private MultilangString purchaseConfirmationText;

    /**
     * A null or empty value here makes Restriction show its resource-string title or text for the
     * check-in dialog instead.
     */
    private MultilangString checkInRestrictionTitle;
    private MultilangString checkInRestrictionText;

    private MultilangString screenSaverMessage;

    /**
     * Prefix and greeting are separate fields, each with its own accessors.
     */
    private MultilangString defaultGreetingsPrefix;
    private MultilangString defaultGreetings;

    public MultilangString getDefaultGreetingsPrefix() {
        return defaultGreetingsPrefix;
    }

    public void setDefaultGreetingsPrefix(MultilangString defaultGreetingsPrefix) {
        this.defaultGreetingsPrefix = defaultGreetingsPrefix;
    }

    public MultilangString getDefaultGreetings() {
        return defaultGreetings;
    }

    public void setDefaultGreetings(MultilangString defaultGreetings) {
        this.defaultGreetings = defaultGreetings;
    }

    public MultilangString getBusinessUnitName() {
        return businessUnitName;
    }

    public void setBusinessUnitName(MultilangString businessUnitName) {
        this.businessUnitName = businessUnitName;
    }

    public MultilangString getOperationalUnitName() {
        return operationalUnitName;
    }

    public void setOperationalUnitName(MultilangString operationalUnitName) {
        this.operationalUnitName = operationalUnitName;
    }

    public MultilangString getTileAlertTitle() {
        return tileAlertTitle;
    }

    public void setTileAlertTitle(MultilangString tileAlertTitle) {
        this.tileAlertTitle = tileAlertTitle;
    }

    public MultilangString getTileAlertText() {
        return tileAlertText;
    }

    public void setTileAlertText(MultilangString tileAlertText) {
        this.tileAlertText = tileAlertText;
    }

    public MultilangString getPurchaseConfirmationTitle() {
        return purchaseConfirmationTitle;
    }

    public void setPurchaseConfirmationTitle(MultilangString purchaseConfirmationTitle) {
        this.purchaseConfirmationTitle = purchaseConfirmationTitle;
    }

    public MultilangString getPurchaseConfirmationText() {
        return purchaseConfirmationText;
    }

    public void setPurchaseConfirmationText(MultilangString purchaseConfirmationText) {
        this.purchaseConfirmationText = purchaseConfirmationText;
    }

    public MultilangString getCheckInRestrictionTitle() {
        return checkInRestrictionTitle;
    }

    public void setCheckInRestrictionTitle(MultilangString checkInRestrictionTitle) {
        this.checkInRestrictionTitle = checkInRestrictionTitle;
    }

    public MultilangString getCheckInRestrictionText() {
        return checkInRestrictionText;
    }

    public void setCheckInRestrictionText(MultilangString checkInRestrictionText) {
        this.checkInRestrictionText = checkInRestrictionText;
    }

    public MultilangString getScreenSaverMessage() {
        return screenSaverMessage;
    }

    public void setScreenSaverMessage(MultilangString screenSaverMessage) {
        this.screenSaverMessage = screenSaverMessage;
    }
}
