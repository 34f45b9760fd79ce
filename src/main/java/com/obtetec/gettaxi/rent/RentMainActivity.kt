/*
 * Hosts the rental fragments: a NavHostFragment runs the rental navigation graph, and the bottom
 * tabs (home, wish list, trips, more) switch between its top-level destinations. Each rental
 * fragment says through showBottomBar whether the tabs show while it is on screen; null leaves
 * them as they are.
 */
package com.obtetec.gettaxi.rent

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.obtetec.gettaxi.BaseRentActivity
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.ActivityRentMainBinding

class RentMainActivity : BaseRentActivity() {
    lateinit var binding: ActivityRentMainBinding
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRentMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController

        // A tab opens its destination on top of the home tab, so back from any tab returns home.
        binding.bottomNav.setOnItemSelectedListener { item ->
            if (navController.currentDestination?.id != item.itemId) {
                val options = NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .setPopUpTo(R.id.menu_home, item.itemId == R.id.menu_home)
                    .build()
                navController.navigate(item.itemId, null, options)
            }
            true
        }
        // Keeps the checked tab in step when a screen navigates to a tab destination itself.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val item = binding.bottomNav.menu.findItem(destination.id)
            if (item != null && !item.isChecked) {
                item.isChecked = true
            }
        }

        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(
                    fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?
                ) {
                    (f as? BaseRentFragment)?.showBottomBar?.let { binding.bottomNav.isVisible = it }
                }
            }, true
        )
    }
}
