/*
 * Keeps the logged-in user's profile as one Room row and lets it pass between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor walk the 23 properties in exactly the
 * same order with matching calls, since a Parcel carries no field names. Moving, adding or
 * retyping a property means changing both sides at the same position. Android rebuilds a User
 * through CREATOR, and newArray serves typed arrays.
 */
package com.dalsazo.entity.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The logged-in user, stored in flower_user and sent whole to users/update. The constructor order
 * is the column order UserDao_Impl reads; sex and user_type are primitive Ints there.
 */
@Entity(tableName = "flower_user")
data class User(
    @PrimaryKey
    var id: Long?,
    var mobile: String,
    var nick_name: String?,
    var password: String?,
    var sex: Int,
    var province_name: String?,
    var province_id: Long?,
    var city_id: Long?,
    var city_name: String?,
    var district_id: Long?,
    var district_name: String?,
    var detail_address: String?,
    var icon_url: String?,
    var remark: String?,
    var user_name: String?,
    var pay_code: String?,
    var status: Int?,
    var update_by: Long?,
    var create_time: String?,
    var update_time: String?,
    var delete_time: String?,
    var token: String?,
    var user_type: Int
) : Parcelable {

    // Reads fields in the same order writeToParcel writes them
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * Nullable Long and Int properties go through writeValue, which writes a type tag before the
     * value, so a null id reads back as null rather than 0. writeInt is used only for the non-null
     * sex and user_type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        // The reader unwraps this string with !!, which holds because mobile is declared as a
        // non-null String.
        parcel.writeString(mobile)
        parcel.writeString(nick_name)
        parcel.writeString(password)
        parcel.writeInt(sex)
        parcel.writeString(province_name)
        parcel.writeValue(province_id)
        parcel.writeValue(city_id)
        parcel.writeString(city_name)
        parcel.writeValue(district_id)
        parcel.writeString(district_name)
        parcel.writeString(detail_address)
        parcel.writeString(icon_url)
        parcel.writeString(remark)
        parcel.writeString(user_name)
        parcel.writeString(pay_code)
        parcel.writeValue(status)
        parcel.writeValue(update_by)
        parcel.writeString(create_time)
        parcel.writeString(update_time)
        parcel.writeString(delete_time)
        parcel.writeString(token)
        // This is the last value written. A new property must be appended here and read at the
        // same position in the Parcel constructor.
        parcel.writeInt(user_type)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it unparcels a User.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        /**
         * Returns an array of nulls, which the framework fills when it reads a typed array of
         * User.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
