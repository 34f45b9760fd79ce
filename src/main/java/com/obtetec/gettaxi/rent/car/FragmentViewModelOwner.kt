/*
 * Supplies one fixed fragment as the owner producer for view-model lookup.
 */
package com.obtetec.gettaxi.rent.car

import androidx.fragment.app.Fragment

class FragmentViewModelOwner(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
