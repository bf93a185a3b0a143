/*
 * Returns the same fragment instance, held since construction, on every call.
 */
package com.lorlara.dolphin.ui.home

import androidx.fragment.app.Fragment

class ThisFragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }

}
