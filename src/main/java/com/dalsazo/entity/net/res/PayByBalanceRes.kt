package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

/**
 * 支付结果. pay_ment is in fen. orderCode is not sent by the server; the client fills it in before
 * showing the details screen.
 */
data class PayByBalanceRes(
    val id: Long,
    val order_status: Int,
    val pay_channel: Int,
    val pay_ment: Int,
    val pay_plat_sn: String?,
    val pay_time: String?,
    val plat_pay_sn: String?,
    var orderCode: String?
) : Parcelable {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(order_status)
        parcel.writeInt(pay_channel)
        parcel.writeInt(pay_ment)
        parcel.writeString(pay_plat_sn)
        parcel.writeString(pay_time)
        parcel.writeString(plat_pay_sn)
        parcel.writeString(orderCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayByBalanceRes> {
        override fun createFromParcel(parcel: Parcel): PayByBalanceRes {
            return PayByBalanceRes(parcel)
        }

        override fun newArray(size: Int): Array<PayByBalanceRes?> {
            return arrayOfNulls(size)
        }
    }
}
