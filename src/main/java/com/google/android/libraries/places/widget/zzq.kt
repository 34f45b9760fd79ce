/*
 * Builds a bitmap from the photo through the view model and shows it in the fragment's image view,
 * replacing whatever it showed before.
 */
package com.google.android.libraries.places.widget

import android.graphics.Bitmap
import com.google.android.libraries.places.internal.zzot
import com.google.android.libraries.places.internal.zzow

/** Loads the photo of a place into the fragment's image view. */
internal class zzq(
    private val fragment: PlaceDetailsCompactFragment,
    private val photo: zzow
) {
    suspend fun invoke() {
        val viewModel = fragment.viewModel

        // Without a loader from the view model the image is cleared
        val image: Bitmap? = viewModel.zzd()?.let {
            // The cast throws ClassCastException unless photo is a zzot.
            it.zze().zza((photo as zzot).zza())
        }

        fragment.image.setImageBitmap(image)
    }
}
