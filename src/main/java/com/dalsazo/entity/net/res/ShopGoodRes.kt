/*
 * Holds one listing's ids, prices, stock, store name and review and sales counts as an immutable
 * record that can travel inside an Android Parcel. writeToParcel writes each field in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Adding or reordering a field means editing both sides together, or later reads pick up the wrong
 * bytes.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

import com.dalsazo.entity.dao.CategoryTree

data class ShopGoodRes(
    val branch_id: Int,
    val cate_ids: CategoryTree,
    val flaw_id: Int,
    val grade_id: Int,
    val icon: String,
    val maturity_id: Int,
    val merit_id: Int,
    val premium_price: Int,
    val price: Int,
    val shop_id: Long,
    val sku_id: Long,
    val spec_id: Int,
    val stock: Int,
    val store_name: String,
    val total_reviews: Int,
    val total_sales: Int
) : Parcelable {
    /**
     * Named CREATOR so Android finds it as the static Parcelable factory; createFromParcel hands
     * off to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ShopGoodRes> {
        override fun createFromParcel(parcel: Parcel): ShopGoodRes {
            return ShopGoodRes(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<ShopGoodRes?> {
            return arrayOfNulls(size)
        }
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(CategoryTree::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(branch_id)
        // Written as its own Parcelable; the reader loads it with CategoryTree's class loader and
        // throws if it comes back null.
        parcel.writeParcelable(cate_ids, flags)
        parcel.writeInt(flaw_id)
        parcel.writeInt(grade_id)
        parcel.writeString(icon)
        parcel.writeInt(maturity_id)
        parcel.writeInt(merit_id)
        parcel.writeInt(premium_price)
        parcel.writeInt(price)
        parcel.writeLong(shop_id)
        parcel.writeLong(sku_id)
        parcel.writeInt(spec_id)
        parcel.writeInt(stock)
        parcel.writeString(store_name)
        parcel.writeInt(total_reviews)
        parcel.writeInt(total_sales)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
