/*
 * Carries the parameters the server returns for a WeChat payment and parcels them between
 * components. All seven strings may be null and go through writeString. id is written last as a
 * long, matching the Parcel constructor's order.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

/**
 * 微信支付参数. time_stamp is in seconds.
 */
data class PayByWXRes(
    val app_id: String?,
    val partner_id: String?,
    val prepay_id: String?,
    val nonce_str: String?,
    val time_stamp: String?,
    val pay_sign: String?,
    val plat_pay_sn: String?,
    val id: Long
) : Parcelable {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong()
    )

    /**
     * app_id comes first and id last. The reader takes seven strings and then one long, so
     * reordering here shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(app_id)
        parcel.writeString(partner_id)
        parcel.writeString(prepay_id)
        parcel.writeString(nonce_str)
        parcel.writeString(time_stamp)
        parcel.writeString(pay_sign)
        parcel.writeString(plat_pay_sn)
        parcel.writeLong(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayByWXRes> {
        override fun createFromParcel(parcel: Parcel): PayByWXRes {
            return PayByWXRes(parcel)
        }

        override fun newArray(size: Int): Array<PayByWXRes?> {
            return arrayOfNulls(size)
        }
    }
}
