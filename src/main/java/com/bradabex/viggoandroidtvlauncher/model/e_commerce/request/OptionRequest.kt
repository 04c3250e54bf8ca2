/*
 * Records one option chosen within a line: its key wrapped in an OptionPk, its display name and
 * its price.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.google.gson.annotations.SerializedName

data class OptionRequest(
    @SerializedName("option")
    val option: OptionPk,

    @SerializedName("option_name")
    val optionName: String,

    @SerializedName("price")
    val price: Float
)
