/*
 * A function object that always returns the fragment it was built with.
 */
package com.velmero.app.ui.shopping

import androidx.fragment.app.Fragment

class ShoppingCartListFragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override operator fun invoke() = fragment
}
