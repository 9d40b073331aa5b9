/*
 * checkPermissions drops duplicates and permissions already granted; if none are left it calls
 * back at once. Otherwise it stores the message and callback and asks the system for the rest. The
 * activity must forward its onRequestPermissionsResult here, which either calls the stored
 * callback or shows the message as a toast. Only one callback is kept, so a second request made
 * before the first answer replaces it.
 */
package com.racestake.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Toast

/**
 * Asks for runtime permissions and calls back once every one asked for is granted.
 */
class PermissionUtils {

    private var message: String? = null
    private var callback: CommonPermissionResultCallback? = null

    abstract class CommonPermissionResultCallback {
        abstract fun PermissionGranted(request_code: Int)
    }

    fun checkPermissions(activity: Activity, permissions: ArrayList<String>, message: String, requestCode: Int,
                         callback: CommonPermissionResultCallback) {
        val pending = permissions.distinct().filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (pending.isEmpty()) {
            callback.PermissionGranted(requestCode)
            return
        }
        this.message = message
        this.callback = callback
        ActivityCompat.requestPermissions(activity, pending.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A result with no stored callback, or a second result for the same request, is ignored
        // because the callback is cleared here.
        val callback = callback ?: return
        this.callback = null
        // An empty result, as from an interrupted request, counts as refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.PermissionGranted(requestCode)
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
