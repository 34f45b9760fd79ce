/*
 * Builds a launcher whose results travel through the calling fragment's back-stack
 * SavedStateHandle. A lifecycle observer gives the launcher its NavController on create. On every
 * start, the observer delivers and removes any value stored under requestKey.
 */
package com.obtetec.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController

fun <I, O> Fragment.registerForFragmentResult(
    tag: String,
    contract: FragmentResultContract<I, O>,
    callback: FragmentResultCallback<O>
): NavigationFragmentResultLauncher<I> {
    val requestKey = tag
    // Built without an action id, so callers must use the launch overload that takes one.
    object : NavigationFragmentResultLauncher<I>(requestKey, contract) {
    }.also { launcher ->
        lifecycle.also { lifecycle ->
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@also
            // addObserver replays earlier events, so registering after onCreate still reaches the
            // ON_CREATE branch.
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            launcher.navController = findNavController()
                        }
                        Lifecycle.Event.ON_START -> {
                            // Deliver a pending result once, then clear it
                            launcher.navController.currentBackStackEntry?.savedStateHandle?.also { savedStateHandle ->
                                if (savedStateHandle.contains(requestKey))
                                    callback.onFragmentResult(
                                        contract.parseResult(
                                            savedStateHandle.get(
                                                requestKey
                                            )
                                        )
                                    )
                                savedStateHandle.remove<Any>(requestKey)
                            }
                        }
                        Lifecycle.Event.ON_DESTROY -> {
                            lifecycle.removeObserver(this)
                        }
                        else -> {}
                    }
                }

            })
        }
        return@registerForFragmentResult launcher
    }
}
