/*
 * Bundles a view, its parent group and an integer position.
 */
package com.dalsazo.entity.normal

import android.view.View
import android.view.ViewGroup

data class CombinationView(
    var viewGroup: ViewGroup,
    var view: View,
    var position: Int
)
