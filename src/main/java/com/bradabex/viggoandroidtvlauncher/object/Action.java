package com.bradabex.viggoandroidtvlauncher.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Parcelable description of what a tile or screen element does when chosen.
 */
public class Action implements Parcelable {

    private ActionType contentType;
    private String additionalContent;
    private MultilangString actionParam;
    private ActionType actionType;
    private AdditionalParams additionalParams;

    public Action() {
    }

    /**
     * Reads in the same order writeToParcel writes: actionParam, additionalContent,
     * additionalParams, contentType, actionType; changing one order without the other mixes the
     * fields up.
     */
    protected Action(Parcel in) {
        // writeSerializable only accepts a Serializable, so MultilangString has to stay
        // Serializable for this pair to compile.
        actionParam = (MultilangString) in.readSerializable();
        Log.e("ldfijdkf", "read" + actionParam);
        additionalContent = in.readString();
        // The class loader of AdditionalParams lets the parcel find its CREATOR.
        additionalParams = in.readParcelable(AdditionalParams.class.getClassLoader());
        contentType = (ActionType) in.readSerializable();
        actionType = (ActionType) in.readSerializable();
    }

    /**
     * Required by the Parcelable contract to rebuild an Action from a parcel.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * indicate the type of action for the receiving device
     */
    public enum ActionType {

        /**
         * default return value for wrong or default cases.
         */
        TBD,

        /**
         * Open given url using bradabex suggested app
         */
        OPEN_URL, OPEN_URL_PRESENTATION,

        /**
         * Open given location like sound, 3rd party app or web
         */
        START_EXTERNAL_APP,

        /**
         * Open given article
         */
        OPEN_ARTICLE,

        /**
         * Play movie by its ID
         */
        PLAY_MOVIE,

        /**
         * Jusr jumps to postSelect
         */
        INFO,

        /**
         * Display a sub menu
         */
        DISPLAY_SCREEN,

        /**
         * defines the ID of a movie to play directly - According to its duration
         */
        PLAY_MOVIE_DIRECTLY,

        /**
         * Playing an internal video in the movie player App on a loop, for the duration of the OSD Screen
         */
        PLAY_MOVIE_REPEATEDLY,
        PLAY_MOVIE_CLOSE,

        /**
         * to play internal HLS movie using the movie player app
         */
        HLS,

        /**
         * to play external HLS movie
         */
        IPTV,

        /**
         * to enter channel , volume , power on, power off and mute
         */
        TV_CMD,

        PDF,

        /**
         * to display selected tile
         */
        DISPLAY_TILE,

        /**
         * DVB commands for TV
         */
        DVB_CMD,

        /**
         * to open channel in MiniPIP while TV is playing
         */
        IPTV_PREVIEW,

        /**
         * to display alert message received from cloud
         */
        ALERT,

        /**
         * to open user settings screen
         */
        OPEN_USER_SETTINGS,

        /**
         * to open messages screen
         */
        OPEN_MESSAGES,

        /**
         * to display relevant message for the OSD
         */
        DISPLAY_MESSAGES,

        /**
         * to toggle temp between celcius and faring
         */
        TOGGLE_TEMP,

        /**
         * open tech login pop down
         */
        OPEN_TECH_LOGIN,

        /**
         * open clear popup option
         */
        CLEAR_HIST_POP_UP,

        /**
         * open languages screen
         */
        CHANGE_LANGUAGE,

        /**
         * open set as default popup option
         */
        SET_BRADABEX_AS_DEFOULT,

        /**
         * open android settings
         */
        OPEN_DEVICE_SETTINGS,

        /**
         * to open registration screen and activate the sync from web service
         */
        REGISTRATION,

        DISPLAY_WEATHER,

        /**
         * to open onboarding
         */
        MORE_LENGUAGES,

        /**
         * to connect device with lg based on pin.
         */
        CONNECT_TO_LG,

        START_WEB_TILE,

        GO_TO_PLAY_MARKET,

        /**
         * to open Web tile mainly for ONBOARDING
         */
        START_WEB_TV_TILE,

        ENABLE_NETFLIX_REMINDER,

        SET_VOLUME_TO_MAX,

        OTT_SERVICE_PROVIDER,

        /**
         * to open FM screen and play relevant radio stations
         */
        GO_TO_FM_SCREEN,

        TEST_E_COMMERCE;

        /**
         * indicates whether the action is external, meaning it links to outside STB.
         *
         * @return true if it's an external action, false if internal.
         */
        public boolean isExternalAction() {

            // Only these five types return true; every other value, TBD included, counts as
            // internal.
            switch (this) {
                case START_EXTERNAL_APP:
                case OPEN_URL:
                case OPEN_URL_PRESENTATION:
                case DVB_CMD:
                case IPTV:
                    return true;
                default:
                    return false;
            }
        }
    }

    public void setActionParam(MultilangString actionParam) {
        this.actionParam = actionParam;
    }

    public ActionType getContentType() {
        return contentType;
    }

    public void setContentType(ActionType contentType) {
        this.contentType = contentType;
    }

    public String getAdditionalContent() {
        return additionalContent;
    }

    public void setAdditionalContent(String additionalContent) {
        this.additionalContent = additionalContent;
    }

    /**
     * @return the actionParam
     */
    public MultilangString getActionParam() {
        return actionParam;
    }

    /**
     * @param actionType the actionType to set
     */
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * @return the actionType
     */
    public ActionType getActionType() {
        return actionType;
    }

    public AdditionalParams getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(AdditionalParams additionalParams) {
        this.additionalParams = additionalParams;
    }

    /**
     * Includes every field.
     */
    @Override
    public String toString() {
        return "   actionParam = " + actionParam + "   actionType = " + actionType
                + "   contentType = " + contentType + "   additionalContent = "
                + additionalContent + "   additionalParams = " + additionalParams;
    }

    /**
     * No file descriptors are written, so no flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor.
        dest.writeSerializable(actionParam);
        dest.writeString(additionalContent);
        Log.e("ldfijdkf", "write" + (actionParam == null ? null : actionParam.getValues()));
        dest.writeParcelable(additionalParams, flags);
        dest.writeSerializable(contentType);
        dest.writeSerializable(actionType);
    }
}
