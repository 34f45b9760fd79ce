/*
 * Returns a new LoadingDialog on each call, exposed only as a DialogFragment.
 */
package com.obtetec.util

import androidx.fragment.app.DialogFragment

fun createLoading(): DialogFragment = LoadingDialog()
