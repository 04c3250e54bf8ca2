package com.bradabex.viggoandroidtvlauncher.parse;

/**
 * Playlist-wide playback settings: the DRM license server and the token sent to it, both null
 * when the streams are clear.
 */
public class M3UHead {
    private String drmLicenseUrl;
    private String drmToken;

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public void setDrmLicenseUrl(String drmLicenseUrl) {
        this.drmLicenseUrl = drmLicenseUrl;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public void setDrmToken(String drmToken) {
        this.drmToken = drmToken;
    }
}
