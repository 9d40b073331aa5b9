/*
 * Single-method callback interface; implementers supply onPopupDismiss for callers to invoke.
 */
package com.dalveza.qrcode.interfaces

interface OnFullScreenPopupDismiss {
    fun onPopupDismiss()
}
