/*
 * Keeps HomeFragment's shared category color list equal to the latest emitted list by clearing,
 * then refilling it.
 */
package com.velmero.app.ui.home

import androidx.lifecycle.Observer

internal object CategoryColorObserver : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        HomeFragment.mCategoryColorList.clear()
        HomeFragment.mCategoryColorList.addAll(value)
    }
}
