/*
 * Wraps an option's integer key so that it serializes as an object with a pk field.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.google.gson.annotations.SerializedName

data class OptionPk(
    @SerializedName("pk")
    val pk: Int
)
