/*
 * Carries one option's key, price, name and description, and lets it travel through an Android
 * Parcel field by field in a fixed order.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

import android.os.Parcel
import android.os.Parcelable

data class ProviderOption(val pk: Int?, val price: Int, val name: String, val description: String) : Parcelable {
	constructor(parcel: Parcel) : this(
			if (parcel.readInt() != 0) parcel.readInt() else null,
			parcel.readInt(),
			parcel.readString()!!,
			parcel.readString()!!
	)


	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Writes a 1 or 0 flag before pk so a null key takes no slot; the parcel constructor reads
		// this flag first and reads the key only when it is nonzero, so both sides must keep this
		// order.
		parcel.writeInt(pk?.let { 1 } ?: 0)
		if (pk != null) {
			parcel.writeInt(pk)
		}
		parcel.writeInt(price)
		parcel.writeString(name)
		parcel.writeString(description)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ProviderOption> {
		override fun createFromParcel(parcel: Parcel): ProviderOption {
			return ProviderOption(parcel)
		}

		override fun newArray(size: Int): Array<ProviderOption?> {
			return arrayOfNulls(size)
		}
	}
}
