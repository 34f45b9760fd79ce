/*
 * Tells whether the given permission is currently granted to the given context.
 */
package com.obtetec.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionUtil {
    companion object {
        /**
         * Both arguments are force-unwrapped, so a null one throws instead of returning false.
         */
        fun checkPermission(context: Context?, permission: String?): Boolean {
            return ContextCompat.checkSelfPermission(
                    context!!, permission!!
                ) == PackageManager.PERMISSION_GRANTED

        }
    }

}
