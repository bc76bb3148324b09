/*
 * Holds a shop's id, icon, name and city, and makes it Parcelable so it can be passed between
 * Android components. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them, and CREATOR rebuilds an instance from a Parcel.
 */
package com.dalsazo.entity.normal

import android.os.Parcel
import android.os.Parcelable

data class ShopInfo(
    var shopId:Long?,     //商户id
    var icon:String?,     // 商户图标.
    var shopName:String?, // 商户名称.
    var cityName:String?  // 商户位置.
):Parcelable {

    /**
     * Reads must keep the write order below; readValue with a safe cast lets a null shopId come
     * back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used instead of writeLong so that a null id can be written.
        parcel.writeValue(shopId)
        parcel.writeString(icon)
        parcel.writeString(shopName)
        parcel.writeString(cityName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShopInfo> {
        override fun createFromParcel(parcel: Parcel): ShopInfo {
            return ShopInfo(parcel)
        }

        override fun newArray(size: Int): Array<ShopInfo?> {
            return arrayOfNulls(size)
        }
    }
}
