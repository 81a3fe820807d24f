/*
 * Base fragment holding a bottom navigation bar whose selection is delegated to MainActivity. It
 * must be hosted by that activity, and navBar must be assigned before setNavigationSelectedItem is
 * called.
 */
package com.weltario.weltario.main.fragments

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.weltario.weltario.MainActivity

open class BottomNavBarFragment: AutoDisposeFragment() {
    lateinit var navBar: BottomNavigationViewEx

    fun setNavigationSelectedItem(position: Int) {
        (context as MainActivity).setFragmentNavigationSelectedItem(navBar, position)
    }


}
