/*
 * Holds an optional access point configuration, which the constructor sets and the getter and
 * setter read or replace later.
 */
package com.bradabex.viggoandroidtvlauncher.`object`

class NetworkManagerConfig(
    monitorInterval: Int,
    connectionTimeout: Int,
    socketTimeout: Int,
    internetConnectionCheckUrl: String,
    networkConfig: NetworkConfig,
    apConfig: AccessPointConfig?
) {
    /**
     * Null when no access point configuration is given, and stays null until setApConfig supplies
     * one.
     */
    private var apConfig: AccessPointConfig?
    fun getApConfig(): AccessPointConfig? {
        return apConfig
    }

    fun setApConfig(apConfig: AccessPointConfig?) {
        this.apConfig = apConfig
    }

    init {
        this.apConfig = apConfig
    }
}
