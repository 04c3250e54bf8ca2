/*
 * Carries a product option's description, name, pk and price and makes them Parcelable.
 * writeToParcel writes the fields in a fixed order, and createFromParcel reads them back in that
 * same order. Changing one side alone misreads every later field.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

import android.os.Parcel
import android.os.Parcelable

data class ProductOption(
    val description: String?,
    val name: String?,
    val pk: Int?,
    val price: Float?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(name)
        // Nullable values are preceded by a presence flag (1 = present, 0 = null)
        if (pk != null) {
            parcel.writeInt(1)
            parcel.writeInt(pk)
        } else {
            parcel.writeInt(0)
        }
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeFloat(price)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductOption> {
        override fun createFromParcel(parcel: Parcel): ProductOption {
            // Each condition reads the flag first, so a null pk uses only one int and the price
            // flag comes next. For example, pk=null and price=2.5 are written as 0, 1, 2.5.
            return ProductOption(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readFloat() else null
            )
        }

        override fun newArray(size: Int): Array<ProductOption?> {
            return arrayOfNulls(size)
        }
    }
}
