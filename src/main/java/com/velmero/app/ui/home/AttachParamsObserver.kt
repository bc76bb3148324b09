/*
 * Copies each emitted attach params list into HomeFragment's shared list, replacing the old
 * contents rather than appending.
 */
package com.velmero.app.ui.home

import androidx.lifecycle.Observer
import com.dalsazo.entity.net.res.AttachParamsRes

internal object AttachParamsObserver : Observer<List<AttachParamsRes>> {
    override fun onChanged(value: List<AttachParamsRes>) {
        HomeFragment.mAttachParamsList.clear()
        HomeFragment.mAttachParamsList.addAll(value)
    }
}
