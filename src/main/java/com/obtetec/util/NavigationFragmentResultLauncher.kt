/*
 * Navigates with arguments made by the contract and tags them with requestKey, so the destination
 * knows where to put its result. navController must be set before any launch.
 *
 * Sets up a fragment-result channel over the Navigation back stack. Register the launcher before
 * the fragment reaches CREATED. ON_CREATE then binds its NavController, and each ON_START drains
 * any Bundle left under its request key in the current entry's SavedStateHandle. setResult is the
 * sending side: it writes into the previous back-stack entry, so the result is delivered when the
 * caller starts again.
 */
package com.obtetec.util

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import java.util.WeakHashMap

// Counts registrations per fragment instance, so each launcher of one fragment gets its own key.
private val registrationCounts = WeakHashMap<Fragment, Int>()

abstract class NavigationFragmentResultLauncher<I>(
    internal var requestKey: String,
    val contract: FragmentResultContract<I, *>,
    @IdRes val action: Int? = null) {
    internal lateinit var navController: NavController
    fun launch(input: I, navOptions: NavOptions? = null) {
        launch(action ?: throw NullPointerException("launcher no action"), input, navOptions)
    }

    fun launch(@IdRes destinationId: Int, input: I, navOptions: NavOptions? = null) {
        // Clear any stale result before navigating
        navController.currentBackStackEntry?.savedStateHandle?.also {
            it[requestKey] = null
        }
        navController.navigate(destinationId, contract.parseRequest(input).apply {
            // For BundleResultContract with null input, the arguments become an empty Bundle
            // holding only this key.
            putString("fragment_contract_request_key", requestKey)
        }, navOptions)
    }
}

fun <I, O> Fragment.registerForFragmentResult(
    contract: FragmentResultContract<I, O>,
    @IdRes navGraphId: Int? = null,
    navFragment: () -> Fragment = { this },
    callback: FragmentResultCallback<O>,
): NavigationFragmentResultLauncher<I> {
    val fragmentName = this::class.qualifiedName
    val contractName = contract::class.qualifiedName
    // The key joins the two qualified class names, for example "a.MyFragment_b.PickContract"; from
    // the second registration in one fragment instance on, the registration index is appended.
    val index = registrationCounts[this] ?: 0
    registrationCounts[this] = index + 1
    val key = if (index == 0) "${fragmentName}_${contractName}" else "${fragmentName}_${contractName}_$index"
    val launcher = object : NavigationFragmentResultLauncher<I>(key, contract, navGraphId) {

    }
    // Lazy, so navFragment runs at ON_CREATE rather than during registration.
    val navOwner by lazy(LazyThreadSafetyMode.NONE) { navFragment() }
    // On a destroyed lifecycle no observer is added, and the returned launcher never gets a
    // NavController.
    if (lifecycle.currentState !== Lifecycle.State.DESTROYED) {
        lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    val savedStateHandle: SavedStateHandle = launcher.navController.currentBackStackEntry?.savedStateHandle ?: return@LifecycleEventObserver
                    if (savedStateHandle.contains(launcher.requestKey)) {
                        callback.onFragmentResult(contract.parseResult(savedStateHandle.get<Bundle>(launcher.requestKey)))
                    }
                    // Removed even when absent, so each stored result is delivered at most once.
                    savedStateHandle.remove<Any>(launcher.requestKey)
                }
                Lifecycle.Event.ON_CREATE -> launcher.navController = navOwner.findNavController()
                else -> {}
            }
        })
    }
    return launcher
}

fun Fragment.setResult(result: Bundle) {
    // Fails when the fragment was started without the request-key argument.
    val requestKey = arguments?.getString("fragment_contract_request_key")
        ?: throw NoSuchElementException("not find request key, must use FragmentResultLauncher.launch to start fragment")

    // With no previous entry, the result is silently dropped.
    findNavController().previousBackStackEntry?.savedStateHandle?.set(requestKey, result)
}

@JvmName("setResultOf")
fun setResult(fragment: Fragment, result: Bundle) = fragment.setResult(result)
