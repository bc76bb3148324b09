/*
 * Forwards each call unchanged to CategoryTreeDao and returns its result.
 * findCategoryTreeByParentId returns only the direct children of one parent, so walking deeper
 * into the tree means calling it again with each child's id. All methods suspend and carry
 * @WorkerThread.
 */
package com.dalsazo.data.adapter.dao

import androidx.annotation.WorkerThread
import com.dalsazo.entity.dao.CategoryTree

class CategoryTreeRepository(private val categoryTreeDao: CategoryTreeDao) {

    @WorkerThread
   suspend fun getAll():List<CategoryTree>{
        return categoryTreeDao.getAll()
    }

    @WorkerThread
   suspend fun findCategoryTreeById(id:Int):CategoryTree{
       return categoryTreeDao.findCategoryTreeById(id)
    }

    @WorkerThread
    suspend fun findCategoryTreeByParentId(parentId:Int):List<CategoryTree>{
        return categoryTreeDao.findCategoryTreeByParentId(parentId)
    }

    @WorkerThread
 suspend fun insert(item:CategoryTree){
        categoryTreeDao.insert(item)
    }

    @WorkerThread
   suspend fun update(item:CategoryTree){
        categoryTreeDao.update(item)
    }

    @WorkerThread
    suspend fun delete(item:CategoryTree){
        categoryTreeDao.delete(item)
    }
}
