/*
 * Navigates with arguments made by the contract and tags them with requestKey, so the destination
 * knows where to put its result. navController must be set before any launch.
 */
package com.obtetec.util

import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions

abstract class NavigationFragmentResultLauncher<I>(
    internal var requestKey: String,
    val contract: FragmentResultContract<I, *>,
    @IdRes val action: Int? = null) {
    internal lateinit var navController: NavController
    fun launch(input: I, navOptions: NavOptions? = null) {
        launch(action ?: throw NullPointerException("launcher no action"), input, navOptions)
    }

    fun launch(@IdRes action: Int, input: I, navOptions: NavOptions? = null) {
        // Clear any stale result before navigating
        navController.currentBackStackEntry?.savedStateHandle?.also {
            it[requestKey] = null
        }
        navController.navigate(action, contract.parseRequest(input).apply {
            // For BundleResultContract with null input, the arguments become an empty Bundle
            // holding only this key.
            putString("fragment_contract_request_key", requestKey)
        }, navOptions)
    }
}
