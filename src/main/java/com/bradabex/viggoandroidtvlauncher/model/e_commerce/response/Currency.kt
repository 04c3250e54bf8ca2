/*
 * Holds a currency code and symbol and makes them Parcelable. Both strings are written and read
 * back in the same order.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

import android.os.Parcel
import android.os.Parcelable

data class Currency(
    val code: String?,
    val symbol: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(symbol)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
        override fun createFromParcel(parcel: Parcel): Currency {
            // Reads code first and then symbol, matching the order writeToParcel uses.
            return Currency(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Currency?> {
            return arrayOfNulls(size)
        }

    }
}
