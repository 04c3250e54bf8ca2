/*
 * Plain holder of seven integer tile ids and one boolean flag, each read and written through its
 * own getter and setter. There is no logic and no validation, so any int is accepted as an id and
 * values are returned exactly as stored.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class KeyMap
{
    /**
     * An id that is never set stays at the int default of 0, so a reader cannot tell an unset id
     * from a tile whose id really is 0.
     */
    private int remoteHelpTileId;
    private int remoteTVTileId;
    private int remoteSmartTVTileId;
    private int remoteInfoTileId;
    private int footerInfoTileId;
    private int checkOutTileId;
    private int checkInTileId;
    /**
     * Starts false and changes only when setCheckInTurnTV is called; the explicit initializer
     * matches Java's boolean default.
     */
    private boolean checkInTurnTV = false;

    public int getRemoteTVTileId()
    {
        return remoteTVTileId;
    }

    public void setRemoteTVTileId(int remoteTVTileId)
    {
        this.remoteTVTileId = remoteTVTileId;
    }

    public int getRemoteSmartTVTileId()
    {
        return remoteSmartTVTileId;
    }

    public void setRemoteSmartTVTileId(int remoteSmartTVTileId)
    {
        this.remoteSmartTVTileId = remoteSmartTVTileId;
    }

    public int getRemoteHelpTileId()
    {
        return remoteHelpTileId;
    }

    public void setRemoteHelpTileId(int remoteHelpTileId)
    {
        this.remoteHelpTileId = remoteHelpTileId;
    }

    public int getRemoteInfoTileId()
    {
        return remoteInfoTileId;
    }

    public void setRemoteInfoTileId(int remoteInfoTileId)
    {
        this.remoteInfoTileId = remoteInfoTileId;
    }

    public int getFooterInfoTileId()
    {
        return footerInfoTileId;
    }

    public void setFooterInfoTileId(int footerInfoTileId)
    {
        this.footerInfoTileId = footerInfoTileId;
    }

    public int getCheckOutTileId()
    {
        return checkOutTileId;
    }

    public void setCheckOutTileId(int checkOutTileId)
    {
        this.checkOutTileId = checkOutTileId;
    }

    public int getCheckInTileId()
    {
        return checkInTileId;
    }

    public void setCheckInTileId(int checkInTileId)
    {
        this.checkInTileId = checkInTileId;
    }

    public boolean isCheckInTurnTV() {
        return checkInTurnTV;
    }

    public void setCheckInTurnTV(boolean checkInTurnTV) {
        this.checkInTurnTV = checkInTurnTV;
    }
}
