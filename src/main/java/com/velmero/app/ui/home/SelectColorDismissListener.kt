/*
 * Closes the color selection dialog without reading or sending any selection.
 */
package com.velmero.app.ui.home

import android.view.View

internal class SelectColorDismissListener(private val selectColorView: HomeFragment.SelectColorView) : View.OnClickListener {
    override fun onClick(v: View?) {
        selectColorView.dismiss()
    }
}
