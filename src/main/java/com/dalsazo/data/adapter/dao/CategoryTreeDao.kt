/*
 * Room access to t_category_tree, whose pid column points at a parent row; besides read-all, id
 * lookup and writes, it lists one parent's direct children.
 */
package com.dalsazo.data.adapter.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dalsazo.entity.dao.CategoryTree

@Dao
interface CategoryTreeDao {


    @Query("SELECT * FROM t_category_tree")
  suspend  fun getAll(): List<CategoryTree>

    /**
     * With no wildcard, LIKE matches only an id whose text equals the argument: 5 matches 5, not
     * 15.
     */
    @Query("SELECT * FROM t_category_tree WHERE id LIKE :id")
   suspend fun findCategoryTreeById(id: Int): CategoryTree

    @Query("SELECT * FROM t_category_tree WHERE pid LIKE :parentId")
    suspend fun findCategoryTreeByParentId(parentId:Int):List<CategoryTree>

    @Insert
    suspend fun insert(item:CategoryTree)

    @Update
   suspend fun update(item:CategoryTree)

    @Delete
   suspend fun delete(item:CategoryTree)
}
