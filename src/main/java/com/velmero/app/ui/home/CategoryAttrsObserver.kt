/*
 * Mirrors each emitted category attribute list into HomeFragment's shared list, clearing it first.
 */
package com.velmero.app.ui.home

import androidx.lifecycle.Observer
import com.dalsazo.entity.dao.CategoryAttrs
import java.util.ArrayList

internal object CategoryAttrsObserver : Observer<ArrayList<CategoryAttrs>> {
    override fun onChanged(value: ArrayList<CategoryAttrs>?) {
        HomeFragment.mCategoryAttrsList.clear()
        // A null value throws here, after the clear has already emptied the list.
        HomeFragment.mCategoryAttrsList.addAll(value!!)
    }
}
