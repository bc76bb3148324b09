/*
 * Holds one saved address as the server returns it and lets it be parcelled to other screens.
 * Every property is non-null, so the writer uses writeLong and writeInt for numbers and the reader
 * unwraps each string with !!. Both sides must keep the same eleven-field order.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved address. is_default (1 default, -1 not) is read both as a field and through
 * is_default(); @JvmField keeps the two apart on the JVM.
 */
data class AddressRes(
    val id: Long,
    val address: String,
    val city_id: Int,
    val city_name: String,
    val district_id: Int,
    val district_name: String,
    @JvmField val is_default: Int,
    val mobile: String,
    val province_id: Int,
    val province_name: String,
    val user_name: String
) : Parcelable {

    fun is_default(): Int {
        return is_default
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * id is written with writeLong, so the reader must start with readLong. Switching this to
     * writeValue would need readValue on the reading side as well.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(address)
        parcel.writeInt(city_id)
        parcel.writeString(city_name)
        parcel.writeInt(district_id)
        parcel.writeString(district_name)
        // is_default is a plain Int here, unlike the nullable flag in the request type, so
        // writeInt is enough.
        parcel.writeInt(is_default)
        parcel.writeString(mobile)
        parcel.writeInt(province_id)
        parcel.writeString(province_name)
        parcel.writeString(user_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressRes> {
        override fun createFromParcel(parcel: Parcel): AddressRes {
            return AddressRes(parcel)
        }

        override fun newArray(size: Int): Array<AddressRes?> {
            return arrayOfNulls(size)
        }
    }
}
