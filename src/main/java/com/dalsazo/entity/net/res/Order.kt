/*
 * Holds the display values of one product line in a staff order view and lets a list of them be
 * parcelled. index is the only number. The other eight properties are nullable strings written and
 * read with writeString and readString in the same order, so a null survives the round trip.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

/**
 * One product line of a cabinet order shown to staff. Everything after index is display text.
 */
data class Order(
    val index: Int,
    val name: String?,
    val color: String?,
    val grade: String?,
    val specs: String?,
    val mature: String?,
    val branchLen: String?,
    val count: String?,
    val price: String?
) : Parcelable {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * index comes first as a primitive Int, so the reader must start with readInt before any
     * string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(grade)
        parcel.writeString(specs)
        parcel.writeString(mature)
        parcel.writeString(branchLen)
        parcel.writeString(count)
        parcel.writeString(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
