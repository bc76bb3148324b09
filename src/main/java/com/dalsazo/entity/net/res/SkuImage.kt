/*
 * Pairs an image URL with an index so instances can pass through an Android Parcel, written by
 * writeToParcel and rebuilt through CREATOR.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

data class SkuImage(
	val img_url: String,
	val index : Int
): Parcelable {
	/**
	 * Reads the string, then the int, in the same order writeToParcel writes them; a null string
	 * throws.
	 */
	constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readInt())

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(img_url)
		parcel.writeInt(index)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<SkuImage> {
		override fun createFromParcel(parcel: Parcel): SkuImage {
			return SkuImage(parcel)
		}

		override fun newArray(size: Int): Array<SkuImage?> {
			return arrayOfNulls(size)
		}
	}
}
