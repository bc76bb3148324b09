/*
 * Loads all stored category rows off the main thread, links each row to its children and posts the
 * level-1 rows as a tree through a LiveData. getCategoryTree runs the work in viewModelScope, so
 * it is cancelled when the view model is cleared.
 */
package com.velmero.app.ui.category

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.dao.CategoryTreeRepository
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.entity.dao.CategoryTree
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsCategoryViewModel(application: Application) : AndroidViewModel(application) {

    private val mCategoryTreeRepository =
        CategoryTreeRepository(FlowerDB.getInstance(application, viewModelScope).categoryTreeDao())

    private val mTipValue = MutableLiveData<String>()

    private val mCategoryTreeValue = MutableLiveData<List<CategoryTree>>()

    fun getCategoryTree() {
        viewModelScope.launch {
            asyncGetCategoryTree()
        }
    }

    private suspend fun asyncGetCategoryTree() {

        // The database read runs on the IO dispatcher, so the result is handed back with postValue
        // rather than setValue.
        withContext(Dispatchers.IO) {

            val localCategoryTreeList = mCategoryTreeRepository.getAll()

            //先拿到所有的顶级分类
            val topCategoryList = localCategoryTreeList?.filter {
                it.level == 1
            }

            DDLog.e("asyncGetCategoryTree localCategoryTreeList.size:${localCategoryTreeList?.size},topCategoryList.size:${topCategoryList?.size}")

            val resultCategoryTreeList = mutableListOf<CategoryTree>()
            // A null read still posts an empty list, so the observer runs and can show its empty
            // state.
            if (topCategoryList != null && localCategoryTreeList != null) {

                for (topCategoryTree in topCategoryList) {
                    resultCategoryTreeList.add(topCategoryTree)

                    // Example: rows A (id 1, level 1), B (id 2, parent 1) and C (id 3, parent 2)
                    // give the result [A], with A.childList [B] and B.childList [C].
                    reCombination(topCategoryTree, localCategoryTreeList)

                }
            }

            mCategoryTreeValue.postValue(resultCategoryTreeList)

        }
    }

    /**
     * Mutates the entities in place; rows without children get no childList assigned, and each
     * call scans the whole list.
     */
    private fun reCombination(topCategoryTree: CategoryTree, allCategoryTreeList: List<CategoryTree>) {
        //查询这个topCategoryTree是否有子分类
        val childCategoryList = allCategoryTreeList.filter {
            it.parentId == topCategoryTree.id
        }

        if (childCategoryList.isEmpty()) {
            return
        } else {
            topCategoryTree.childList = childCategoryList

            for (child in childCategoryList) {
                reCombination(child, allCategoryTreeList)
            }
        }

    }

    fun getTipValue(): MutableLiveData<String> {
        return mTipValue
    }

    fun getCategoryTreeValue(): MutableLiveData<List<CategoryTree>> {
        return mCategoryTreeValue
    }

}
