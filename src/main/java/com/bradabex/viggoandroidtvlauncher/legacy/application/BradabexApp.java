/*
 * Lists the apps the launcher knows, pairing each display name with an Android package name.
 * toString returns the package name, so concatenating or logging a constant yields the package
 * identifier. Lookups by package must use getPkgName, not the display name.
 */
package com.bradabex.viggoandroidtvlauncher.legacy.application;

public enum BradabexApp {
    LAUNCHER("Launcher", "com.simplelauncher.evz"),
    LEAN_CLIENT("Lean Client", "app.lean_client.tviiii"),
    SMART_MANAGER("Smart Manager", "app.smart_manager.tviiii"),
    NETWORK_MANAGER("Network Manager", "app.network_watchdog.tviiii"),
    SYSTEM_CLEANER("System Cleaner", "app.system_cleaner.tviiii"),
    MOVIE_PLAYER("Movie Player", "app.movie_player.tviiii"),
    CONTENR_PROVIDER("Content Provider", "app.content_provider.tviiii"),
    BRADABEX_SETTINGS("Bradabex Settings", "app.bradabex_settings"),
    SYNC_MANAGER("Sync Manager", "app.bradabex.sync_manager"),

    VENDING("Vending", "com.android.vending"),
    GoogleServicesFramework("GoogleServicesFramework", "com.google.android.gsf"),
    COMGOOGLEANDOIDGSM("com.google.android.gms", "com.google.android.gms"),
    BRADABEX_BYOD("Bradabex BYOD", "tv.bradabex.byod"),
    BRADABEX_MOCK_GPS("Bradabex Mock GPs", "bradabex.android.mockgps"),
    DTV_PLAYER40("DTV_PLAYER4-0", "com.amlogic.DVBPlayer"),
    DTV_PLAYER42("DTV_PLAYER4-2", "com.amlogic.DTVPlayer");

    private String pkgName;
    private String appName;

    /**
     * The display name comes first and the package second, matching each constant's literal order.
     */
    BradabexApp(String appName, String pkgName) {
        setAppName(appName);
        setPkgName(pkgName);
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value for every user
     * of the constant for the rest of the process.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        return getPkgName();
    }
}
