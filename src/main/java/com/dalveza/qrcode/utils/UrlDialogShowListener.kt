/*
 * Accepts a URL from an AlertDialog only after two checks. The positive button's click handler is
 * replaced when the dialog is shown, so empty or invalid input keeps the dialog open with an error
 * on the EditText. The dialog and field are read from Ref holders at click time.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.webkit.URLUtil
import android.widget.EditText

import com.dalveza.qrcode.R

import kotlin.jvm.internal.Ref

internal class UrlDialogShowListener(private val mAlertDialog: Ref.ObjectRef<AlertDialog>,
                                         private val userTextInput: Ref.ObjectRef<EditText>,
                                         private val context: Context,
                                         private val dialgogueInterface: Dialogues.DialgogueInterfaceTwoButton<String>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        mAlertDialog.element!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
            val ip = userTextInput.element!!
            if(ip.text.length == 0)
                userTextInput.element!!.error = context.getString(R.string.enter_url)
            else if(!URLUtil.isValidUrl(userTextInput.element!!.text.toString())){
                userTextInput.element!!.error = context.getString(R.string.valid_url)
            }
            else {
                mAlertDialog.element!!.dismiss()
                dialgogueInterface.onOkClick(userTextInput.element!!.text.toString())
            }
        }
    }
}
