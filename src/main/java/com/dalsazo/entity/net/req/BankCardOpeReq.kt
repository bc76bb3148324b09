/*
 * Carries a bank card's account details and implements Parcelable, so the object can be written to
 * an Android Parcel and rebuilt through CREATOR.
 */
package com.dalsazo.entity.net.req

import android.os.Parcel
import android.os.Parcelable

data class BankCardOpeReq(
    var id: Long?,
    var account_no: String?,
    var account_type: Int?,
    var account_org_name: String?,
    var account_name: String?,
    var is_default: Int?,
):Parcelable{
    /**
     * Reads the values in exactly the order writeToParcel writes them. Nullable numbers go through
     * readValue, so a null that was written comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(account_no)
        parcel.writeValue(account_type)
        parcel.writeString(account_org_name)
        parcel.writeString(account_name)
        parcel.writeValue(is_default)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable mechanism finds this companion by the name CREATOR. newArray returns an
     * array of nulls.
     */
    companion object CREATOR : Parcelable.Creator<BankCardOpeReq> {
        override fun createFromParcel(parcel: Parcel): BankCardOpeReq {
            return BankCardOpeReq(parcel)
        }

        override fun newArray(size: Int): Array<BankCardOpeReq?> {
            return arrayOfNulls(size)
        }
    }

}
