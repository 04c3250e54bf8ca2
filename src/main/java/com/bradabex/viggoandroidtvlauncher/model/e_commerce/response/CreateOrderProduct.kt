/*
 * Holds one product of an order and makes it Parcelable, so it can be written to a Parcel and read
 * back. writeToParcel and CREATOR must handle the fields in the same order. Each nullable number
 * and the options list is preceded by an int flag: 1 when the value is present, 0 when it is null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

import android.os.Parcel
import android.os.Parcelable

data class CreateOrderProduct(val pk: Int?, val name: String?, val description: String?,
                              val price: Float?, val image_url: String?, val options: List<ProductOption>?): Parcelable{
    companion object CREATOR : Parcelable.Creator<CreateOrderProduct> {
        override fun createFromParcel(parcel: Parcel): CreateOrderProduct {
            // Reads the fields in the order writeToParcel wrote them; a flag of 0 yields null
            // without reading a value.
            return CreateOrderProduct(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readFloat() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The count written after the flag sets how many options are read; for
                    // example, flag 1 and size 2 read two ProductOption entries.
                    val size = parcel.readInt()
                    val arrayList = ArrayList<ProductOption>(size)
                    repeat(size) {
                        arrayList.add(ProductOption.createFromParcel(parcel))
                    }
                    arrayList
                } else null
            )
        }

        override fun newArray(size: Int): Array<CreateOrderProduct?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and then the value, or just 0, so the reader knows whether an int follows.
        if(pk != null) {
            parcel.writeInt(1)
            parcel.writeInt(pk)
        } else{
            parcel.writeInt(0)
        }

        parcel.writeString(name)
        parcel.writeString(description)

        if(price != null){
            parcel.writeInt(1)
            parcel.writeFloat(price)
        } else{
            parcel.writeInt(0)
        }
        parcel.writeString(image_url)
        if(options != null){
            parcel.writeInt(1)
            parcel.writeInt(options.size)
            // Each option is written in list order right after the count, matching the loop in
            // createFromParcel.
            for (option: ProductOption in options){
                option.writeToParcel(parcel, 0)
            }
        } else{
            parcel.writeInt(0)
        }

    }
}
