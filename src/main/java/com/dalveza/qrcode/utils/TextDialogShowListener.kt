/*
 * Checks that text was entered in an AlertDialog before passing it on. Once the dialog is shown,
 * the positive button's handler is replaced, so empty input keeps the dialog open with an error on
 * the EditText. The Ref holders are read on each click.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.EditText

import com.dalveza.qrcode.R

import kotlin.jvm.internal.Ref

internal class TextDialogShowListener(private val mAlertDialog: Ref.ObjectRef<AlertDialog>,
                                      private val userTextInput: Ref.ObjectRef<EditText>,
                                      private val context: Context,
                                      private val dialgogueInterface: Dialogues.DialgogueInterfaceTwoButton<String>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        mAlertDialog.element!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
            val ip = userTextInput.element!!
            // Only empty input is rejected, so a single space is accepted.
            if(ip.text.length == 0)
                userTextInput.element!!.error = context.getString(R.string.enter_text)
            else {
                mAlertDialog.element!!.dismiss()
                dialgogueInterface.onOkClick(userTextInput.element!!.text.toString())
            }
        }
    }
}
