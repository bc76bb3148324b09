/*
 * Describes one sku and moves it between components as a Parcelable. writeToParcel writes the 29
 * constructor properties first, then the four client-side fields. The Parcel constructor reads the
 * first group through the primary constructor and sets the rest in its body, so the two orders
 * must keep matching. The category tree and the image list are nested Parcelables, each rebuilt
 * through its own CREATOR.
 */
package com.dalsazo.entity.net.res

import android.os.Parcel
import android.os.Parcelable

import com.dalsazo.entity.dao.CategoryTree

/**
 * One goods sku as the server sends it. The four fields declared in the body are client-side state
 * (cart count and id, favourite id, selection): they are parcelled, but equals ignores them, so the
 * lists can match goods they already hold.
 */
data class GoodsRes(
    val address: String?,
    val branch_id: Int,
    val cate_ids: CategoryTree,
    val city_id: Long?,
    val city_name: String?,
    val district_id: Long?,
    val district_name: String?,
    val flaw_id: Int,
    val grade_id: Int,
    val icon: String,
    val id: Long,
    val images: List<ImageInfo>,
    val keywords: String?,
    val labels: String,
    val maturity_id: Int,
    val merit_id: Int,
    val premium_price: Int,
    var price: Int,
    val province_id: Long?,
    val province_name: String?,
    val remark: String?,
    val shop_id: Long,
    val sku_id: Long,
    val spec_id: Int,
    var stock: Int,
    val store_name: String,
    val title: String,
    val total_sales: Int,
    val weight: Int
) : Parcelable {

    /**
     * These four sit outside the primary constructor, so copy() and the generated toString and
     * hashCode leave them out as well. A copy starts with 0, 0, 0 and false.
     */
    var shoppingCartCount: Int = 0
    var shoppingCartId: Long = 0
    var favoriteId: Long = 0
    var selected: Boolean = false

    /**
     * 商品图片
     */
    data class ImageInfo(
        val index: Int,
        val img_url: String
    ) : Parcelable {

        /**
         * Reads index and then img_url, matching writeToParcel. img_url is unwrapped with !!
         * because it is a non-null String.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(img_url)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The outer Parcel constructor passes this to createTypedArrayList to rebuild the images
         * list.
         */
        companion object CREATOR : Parcelable.Creator<ImageInfo> {
            override fun createFromParcel(parcel: Parcel): ImageInfo {
                return ImageInfo(parcel)
            }

            override fun newArray(size: Int): Array<ImageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelable(CategoryTree::class.java.classLoader)!!,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.createTypedArrayList(ImageInfo.CREATOR)!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    ) {
        // This block runs after the primary constructor has consumed the 29 leading values, which
        // is why these four are read last.
        shoppingCartCount = parcel.readInt()
        shoppingCartId = parcel.readLong()
        favoriteId = parcel.readLong()
        // selected travels as a single byte written as 1 or 0. Any non-zero byte reads back as
        // true.
        selected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeInt(branch_id)
        // The whole CategoryTree is written inline, including its childList. The reader needs
        // CategoryTree's class loader to find its CREATOR.
        parcel.writeParcelable(cate_ids, flags)
        parcel.writeValue(city_id)
        parcel.writeString(city_name)
        parcel.writeValue(district_id)
        parcel.writeString(district_name)
        parcel.writeInt(flaw_id)
        parcel.writeInt(grade_id)
        parcel.writeString(icon)
        parcel.writeLong(id)
        // writeTypedList writes the count and then each ImageInfo, so an empty list comes back
        // empty.
        parcel.writeTypedList(images)
        parcel.writeString(keywords)
        parcel.writeString(labels)
        parcel.writeInt(maturity_id)
        parcel.writeInt(merit_id)
        parcel.writeInt(premium_price)
        parcel.writeInt(price)
        parcel.writeValue(province_id)
        parcel.writeString(province_name)
        parcel.writeString(remark)
        parcel.writeLong(shop_id)
        parcel.writeLong(sku_id)
        parcel.writeInt(spec_id)
        parcel.writeInt(stock)
        parcel.writeString(store_name)
        parcel.writeString(title)
        parcel.writeInt(total_sales)
        parcel.writeInt(weight)
        // The client-side fields follow every server field. Keep them last to match the order in
        // which the Parcel constructor's body reads them.
        parcel.writeInt(shoppingCartCount)
        parcel.writeLong(shoppingCartId)
        parcel.writeLong(favoriteId)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodsRes> {
        override fun createFromParcel(parcel: Parcel): GoodsRes {
            return GoodsRes(parcel)
        }

        override fun newArray(size: Int): Array<GoodsRes?> {
            return arrayOfNulls(size)
        }
    }
}
