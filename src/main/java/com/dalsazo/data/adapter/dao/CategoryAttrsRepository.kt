/*
 * Forwards each call unchanged to CategoryAttrsDao and returns its result, so callers work with
 * the t_category_attrs table without holding the DAO. Every method suspends and is annotated for a
 * worker thread, so call them from a coroutine off the main thread.
 */
package com.dalsazo.data.adapter.dao

import androidx.annotation.WorkerThread
import com.dalsazo.entity.dao.CategoryAttrs

class CategoryAttrsRepository(private val categoryAttrsDao: CategoryAttrsDao) {


    @Suppress("RedundantSuspendModifier")
    @WorkerThread
   suspend fun getAll():List<CategoryAttrs>{
        return categoryAttrsDao.getAll()
    }

    @Suppress("RedundantSuspendModifier")
    @WorkerThread
   suspend fun findCategoryAttrById(id:Int):CategoryAttrs{
        return categoryAttrsDao.findCategoryAttrById(id)
    }

    @WorkerThread
   suspend fun insert(item:CategoryAttrs){
        categoryAttrsDao.insert(item)
    }

    @WorkerThread
   suspend fun update(item: CategoryAttrs){
        categoryAttrsDao.update(item)
    }

    @WorkerThread
   suspend fun delete(item: CategoryAttrs){
        categoryAttrsDao.delete(item)
    }
}
