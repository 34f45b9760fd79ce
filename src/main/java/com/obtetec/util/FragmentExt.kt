/*
 * Small helpers the rental screens call on fragments, views and dates: closing a fragment
 * (back through the navigation stack, or the activity when there is none), the view's lifecycle,
 * the phone's location, keyboard and toast, date formats and the nights between two dates.
 */
@file:JvmName("FragmentExt")

package com.obtetec.util

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAccessor
import java.util.Date
import java.util.Locale

/**
 * Goes back one step in the navigation stack; a fragment outside a navigation host, or the first
 * one on the stack, closes its activity.
 */
fun Fragment.finish() {
    val navController = try {
        findNavController()
    } catch (e: IllegalStateException) {
        null
    }
    if (navController == null || !navController.popBackStack()) {
        requireActivity().finish()
    }
}

@JvmName("finishFragment")
fun finish(fragment: Fragment) = fragment.finish()

/**
 * The view's lifecycle while the fragment has a view, so observers stop with the view.
 */
fun Fragment.getLifecycleOwner(): LifecycleOwner = if (view != null) viewLifecycleOwner else this

@JvmName("lifecycleOwnerOf")
fun getLifecycleOwner(fragment: Fragment): LifecycleOwner = fragment.getLifecycleOwner()

/**
 * The phone's last known location, or null without one or without permission.
 */
fun Fragment.getCurrentLocation(): Location? = LocationUtil.getCurrentLocation(requireContext())

@JvmName("currentLocationOf")
fun getCurrentLocation(fragment: Fragment): Location? = fragment.getCurrentLocation()

fun Location.toLatLng() = LatLng(latitude, longitude)

fun Fragment.getStringArg(key: String): String? = arguments?.getString(key)

fun Fragment.showToast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}

/**
 * Scaled pixels to pixels, by the user's font size.
 */
fun Fragment.getSp(sp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics).toInt()

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

fun View.showKeyboard() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun ViewBinding.getContext(): Context = root.context

@JvmName("contextOf")
fun getContext(binding: ViewBinding): Context = binding.root.context

fun ViewBindingListAdapter<*, *>.getString(@StringRes id: Int, vararg args: Any?): String =
    recyclerView.context.getString(id, *args)

fun ImageView.setImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * A date or time in the given pattern, in the app's language ("E" gives the weekday).
 */
fun TemporalAccessor.format(pattern: String): String =
    DateTimeFormatter.ofPattern(pattern, Locale.getDefault()).format(this)

@JvmName("formatOf")
fun format(date: TemporalAccessor, pattern: String): String = date.format(pattern)

fun Date.toLocalDate(): LocalDate = toInstant().atZone(ZoneId.systemDefault()).toLocalDate()

fun LocalDate.isSameDay(other: LocalDate?): Boolean = other != null && isEqual(other)

/**
 * Nights between the two dates; 0 while either is not chosen.
 */
fun differentDays(start: LocalDate?, end: LocalDate?): Long =
    if (start == null || end == null) 0 else ChronoUnit.DAYS.between(start, end)
