package com.dalsazo.entity.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A category node (level 1 to 3). Room keeps one flat row per node, linked by pid; childList and
 * selected live outside the constructor, so they are not stored and equals ignores them.
 */
@Entity(tableName = "t_category_tree")
data class CategoryTree(
    @PrimaryKey
    val id: Int,
    val level: Int,
    val name: String,
    @ColumnInfo(name = "pid")
    var parentId: Int?
) : Parcelable {

    @Ignore
    var childList: List<CategoryTree> = emptyList()

    @Ignore
    var selected: Boolean = false

    @Ignore
    constructor(id: Int, level: Int, name: String, parentId: Int?, childList: List<CategoryTree>?) : this(id, level, name, parentId) {
        this.childList = childList ?: emptyList()
    }

    // Reads fields in the same order writeToParcel writes them
    @Ignore
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(level)
        parcel.writeString(name)
        parcel.writeValue(parentId)
        parcel.writeTypedList(childList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryTree> {
        override fun createFromParcel(parcel: Parcel): CategoryTree {
            return CategoryTree(parcel)
        }

        override fun newArray(size: Int): Array<CategoryTree?> {
            return arrayOfNulls(size)
        }
    }
}
