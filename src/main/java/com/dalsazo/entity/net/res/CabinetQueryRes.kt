/*
 * Holds one query result with an Order list and makes it Parcelable, so it can be written to and
 * rebuilt from an Android Parcel. equals, hashCode and toString are written by hand over the same
 * seven fields, replacing what the data class would generate. Adding a field means updating those
 * three, the Parcel constructor and writeToParcel together.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

data class CabinetQueryRes(
    var time: String?,
    var orderNum: String?,
    var buyerName: String?,
    var srcLocation: String?,
    var productList: List<Order>?,
    var receiveStatus: Boolean?,
    var deliveryLocation: String?
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A reference match returns true at once; otherwise every field must be equal, with null equal
     * only to null. The lists compare element by element through Order equality, and any other
     * type gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is CabinetQueryRes) {
            return (
                    time == other.time &&
                            orderNum == other.orderNum &&
                            buyerName == other.buyerName &&
                            srcLocation == other.srcLocation &&
                            productList == other.productList &&
                            receiveStatus == other.receiveStatus &&
                            deliveryLocation == other.deliveryLocation
                    )
        }
        return false
    }

    /**
     * Uses a 31-multiplier fold in the same field order as equals, with null counted as 0. For
     * example, if every field is null except deliveryLocation = "a", the result is 97, because the
     * earlier zeros stay 0 when multiplied.
     */
    override fun hashCode(): Int {
        var result = time?.hashCode() ?: 0
        result = 31 * result + (orderNum?.hashCode() ?: 0)
        result = 31 * result + (buyerName?.hashCode() ?: 0)
        result = 31 * result + (srcLocation?.hashCode() ?: 0)
        result = 31 * result + (productList?.hashCode() ?: 0)
        result = 31 * result + (receiveStatus?.hashCode() ?: 0)
        result = 31 * result + (deliveryLocation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CabinetQueryRes(time=$time, orderNum=$orderNum, buyerName=$buyerName, srcLocation=$srcLocation, productList=$productList, receiveStatus=$receiveStatus, deliveryLocation=$deliveryLocation)"
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, with productList rebuilt
     * through Order.CREATOR. Reordering either side alone shifts every later field. Byte 0 reads
     * back as false and any other byte as true, so a rebuilt receiveStatus is never null: a null
     * one is written as 0 and reads back as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Order.CREATOR),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(time)
        parcel.writeString(orderNum)
        parcel.writeString(buyerName)
        parcel.writeString(srcLocation)
        // A null list is written as a length of -1, which createTypedArrayList reads back as null.
        parcel.writeTypedList(productList)
        parcel.writeByte(if (receiveStatus == true) 1 else 0)
        parcel.writeString(deliveryLocation)
    }

    /**
     * Naming the companion CREATOR makes it a static CREATOR field on the class, which is where
     * Android looks for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<CabinetQueryRes> {
        override fun createFromParcel(parcel: Parcel): CabinetQueryRes {
            return CabinetQueryRes(parcel)
        }

        /**
         * Returns an all-null array of the requested size for rebuilding arrays of this type.
         */
        override fun newArray(size: Int): Array<CabinetQueryRes?> {
            return arrayOfNulls(size)
        }
    }

}
