/*
 * Replaces HomeFragment's shared category tree list with each emitted list.
 */
package com.velmero.app.ui.home

import androidx.lifecycle.Observer
import com.dalsazo.entity.dao.CategoryTree

internal object CategoryTreeObserver : Observer<List<CategoryTree>> {
    override fun onChanged(value: List<CategoryTree>?) {
        HomeFragment.mCategoryTreeList.clear()
        // A null emission throws here, leaving the list empty.
        HomeFragment.mCategoryTreeList.addAll(value!!)
    }
}
