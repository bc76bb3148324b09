/*
 * Carries the fields of an address create or edit request and can be passed between screens as a
 * Parcelable. The Parcel constructor reads the eleven values in the order writeToParcel writes
 * them. The ids and is_default go through writeValue, so an unset null survives the round trip
 * instead of becoming 0.
 */
package com.dalsazo.entity.net.req

import android.os.Parcel
import android.os.Parcelable

/**
 * 地址操作请求实体类. is_default (1 default, -1 not) is private and reached through is_default() and
 * set_default(); Gson still sends it under its field name.
 */
data class AddressOpeReq(
    var id: Long?,
    var address: String?,
    var city_id: Int?,
    var city_name: String?,
    var district_id: Int?,
    var district_name: String?,
    private var is_default: Int?,
    var mobile: String?,
    var province_id: Int?,
    var province_name: String?,
    var user_name: String?
) : Parcelable {

    /**
     * Lets callers read the private flag; returns null when it was never set.
     */
    fun is_default(): Int? {
        return is_default
    }

    /**
     * Stores any Int as given; nothing here limits it to 1 or -1.
     */
    fun set_default(value: Int?) {
        is_default = value
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(address)
        parcel.writeValue(city_id)
        parcel.writeString(city_name)
        parcel.writeValue(district_id)
        parcel.writeString(district_name)
        // The flag is written by value, like the ids, so a null flag reads back as null.
        parcel.writeValue(is_default)
        parcel.writeString(mobile)
        parcel.writeValue(province_id)
        parcel.writeString(province_name)
        parcel.writeString(user_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressOpeReq> {
        override fun createFromParcel(parcel: Parcel): AddressOpeReq {
            return AddressOpeReq(parcel)
        }

        override fun newArray(size: Int): Array<AddressOpeReq?> {
            return arrayOfNulls(size)
        }
    }
}
