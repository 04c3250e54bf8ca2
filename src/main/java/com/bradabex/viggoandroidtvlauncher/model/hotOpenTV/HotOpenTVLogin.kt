/*
 * Holds three string identifiers, each bound by Gson to an upper-case JSON key.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class HotOpenTVLogin(@SerializedName("HOME_ID")
    val homeID: String,
   @SerializedName("MP_NAME")
  val mpName: String,
   @SerializedName("M_PID")
   val mPid: String
)
