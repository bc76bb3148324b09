/*
 * Wallet data for one account that can be passed through an Android Parcel; writeToParcel writes
 * the fields in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR uses that constructor to rebuild instances.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

/**
 *  @Comment: 账号钱包信息
 **/
data class AccountInfoRes(
    val balance: Int, //可用余额
    val id: Long, //id
    val total_expense: Int, //总消费
    val total_income: Int, //总收入
    val update_time: String?, //更新时间
    val user_id: Long//用户id
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, since a mismatch would shift every later
     * field; update_time may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(balance)
        parcel.writeLong(id)
        parcel.writeInt(total_expense)
        parcel.writeInt(total_income)
        parcel.writeString(update_time)
        parcel.writeLong(user_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountInfoRes> {
        override fun createFromParcel(parcel: Parcel): AccountInfoRes {
            return AccountInfoRes(parcel)
        }

        /**
         * Returns an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<AccountInfoRes?> {
            return arrayOfNulls(size)
        }
    }
}
