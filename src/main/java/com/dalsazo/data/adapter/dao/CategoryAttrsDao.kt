/*
 * Room access to the t_category_attrs table: read all rows or one by id, and insert, update or
 * delete an entity, all as suspend calls.
 */
package com.dalsazo.data.adapter.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dalsazo.entity.dao.CategoryAttrs

@Dao
interface CategoryAttrsDao {

    @Query("SELECT * FROM t_category_attrs")
   suspend  fun getAll(): List<CategoryAttrs>

    @Query("SELECT * FROM t_category_attrs WHERE id LIKE :id")
  suspend  fun findCategoryAttrById(id: Int): CategoryAttrs

    @Insert
   suspend  fun insert(item: CategoryAttrs)

    @Update
  suspend  fun update(item:CategoryAttrs)

    @Delete
 suspend   fun delete(item:CategoryAttrs)
}
