/*
 * Holds one product line with its options and currency and moves it through an Android Parcel.
 * writeToParcel writes the fields in declaration order, each list as its size followed by its
 * items, and CREATOR.createFromParcel reads them back in exactly that order. A change to either
 * side must be mirrored in the other, or every later field is read from the wrong position.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

import android.os.Parcel
import android.os.Parcelable

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency

data class ProviderProduct(
		val id: Int,
		val linePk: Int,
		val name: String,
		val description: String,
		val imageUrl: String,
		val category: List<Int>,
		val options: List<ProviderOption>,
		val price: Int,
		val currency: Currency,
		val serviceProvider: Int,
		val comment: String,
		val quantity: Int
) : ListItem, Parcelable {
	companion object CREATOR : Parcelable.Creator<ProviderProduct> {
		override fun createFromParcel(parcel: Parcel): ProviderProduct {
			val id = parcel.readInt()
			val linePk = parcel.readInt()
			val name = parcel.readString()!!
			val description = parcel.readString()!!
			val imageUrl = parcel.readString()!!
			// Size prefix written by writeToParcel: a size of 2 makes the loop read two ints,
			// while an empty list leaves only the 0 to read.
			val categorySize = parcel.readInt()
			val categories = ArrayList<Int>(categorySize)
			for (i in 0 until categorySize) {
				categories.add(parcel.readInt())
			}
			val optionsSize = parcel.readInt()
			val options = ArrayList<ProviderOption>(optionsSize)
			for (i in 0 until optionsSize) {
				// Each option is read with ProviderOption's own reader, which consumes its pk flag
				// and fields in the order that option's writeToParcel wrote them.
				options.add(ProviderOption.CREATOR.createFromParcel(parcel))
			}
			val price = parcel.readInt()
			// Currency is read inline from the same parcel position where currency.writeToParcel
			// wrote it, between price and serviceProvider.
			val currency = Currency.CREATOR.createFromParcel(parcel) as Currency
			val serviceProvider = parcel.readInt()
			val comment = parcel.readString()!!
			val quantity = parcel.readInt()

			return ProviderProduct(
					id,
					linePk,
					name,
					description,
					imageUrl,
					categories,
					options,
					price,
					currency,
					serviceProvider,
					comment,
					quantity
			)
		}

		override fun newArray(size: Int): Array<ProviderProduct?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(id)
		parcel.writeInt(linePk)
		parcel.writeString(name)
		parcel.writeString(description)
		parcel.writeString(imageUrl)
		parcel.writeInt(category.size)
		category.forEach {
			parcel.writeInt(it)
		}
		parcel.writeInt(options.size)
		options.forEach {
			it.writeToParcel(parcel, 0)
		}
		parcel.writeInt(price)
		currency.writeToParcel(parcel, 0)
		parcel.writeInt(serviceProvider)
		parcel.writeString(comment)
		parcel.writeInt(quantity)
	}

	override fun describeContents(): Int {
		return 0
	}
}
