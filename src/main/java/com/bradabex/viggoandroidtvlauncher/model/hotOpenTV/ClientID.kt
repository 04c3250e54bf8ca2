/*
 * Sits inside the clientID list of PlatformID and holds Topic entries, with capitalized JSON keys
 * bound through SerializedName.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class ClientID(
    @SerializedName("ActiveChannel")
    val activeChannel: Int,
    @SerializedName("OD")
    val od: Int,
    @SerializedName("PurchasAble")
    val purchasAble: Int,
    @SerializedName("Topic")
    val topic: List<Topic>,
    val id: Int
)
