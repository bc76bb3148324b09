/*
 * Exposes a fixed fragment as a producer returning the same instance on every call.
 */
package com.velmero.app.ui.shopping

import androidx.fragment.app.Fragment

class FavoriteListFragmentProvider(val fragment: Fragment) : () -> Fragment {


    override fun invoke(): Fragment = fragment
}
