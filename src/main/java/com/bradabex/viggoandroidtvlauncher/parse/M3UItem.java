package com.bradabex.viggoandroidtvlauncher.parse;

/**
 * One channel of an M3U playlist, or a channel of the HOT SDK built in the same shape. Fields not
 * in the playlist stay null; nomInList is the channel's place in the shown list.
 */
public class M3UItem {
    private String channelID;
    /** Read directly as well as through getmEpgId. */
    public String mEpgId;
    private String channelName;
    private String channelNumber;
    private String groupTitle;
    private String logoURL;
    private String streamURL;
    private int nomInList;
    private Boolean hotOpenTV;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getmEpgId() {
        return mEpgId;
    }

    public void setmEpgId(String mEpgId) {
        this.mEpgId = mEpgId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public int getmNomInList() {
        return nomInList;
    }

    public void setmNomInList(int mNomInList) {
        this.nomInList = mNomInList;
    }

    public Boolean isHotOpenTV() {
        return hotOpenTV;
    }

    public void setHotOpenTV(Boolean hotOpenTV) {
        this.hotOpenTV = hotOpenTV;
    }
}
