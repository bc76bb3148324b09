/*
 * A function object that always returns the fragment it was built with.
 */
package com.velmero.app.ui.home

import androidx.fragment.app.Fragment

internal class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
