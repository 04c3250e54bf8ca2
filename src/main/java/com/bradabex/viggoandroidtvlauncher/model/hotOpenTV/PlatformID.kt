/*
 * One platform entry holding its ClientID list plus integer id, nextPVR and noLimitPVR values.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class PlatformID(
    @SerializedName("ClientID")
    val clientID: List<ClientID>,
    val id: Int,
    val nextPVR: Int,
    val noLimitPVR: Int
)
