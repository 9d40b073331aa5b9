/*
 * Single shared listener that cancels the clicked dialog, whatever button was pressed.
 */
package com.dalveza.qrcode.utils

import android.content.DialogInterface

internal object TextDialogCancelListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
