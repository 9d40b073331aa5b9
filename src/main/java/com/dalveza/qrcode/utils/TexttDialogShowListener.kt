/*
 * Requires non-empty text in an AlertDialog and reuses the enter_text message. The positive
 * button's click handler is replaced once the dialog is shown, which keeps the dialog open while
 * the field is empty. The dialog and EditText come from Ref holders that must be set before that
 * click.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.EditText

import com.dalveza.qrcode.R

import kotlin.jvm.internal.Ref

internal class TexttDialogShowListener(private val mAlertDialog: Ref.ObjectRef<AlertDialog>,
                              private val userTextInput: Ref.ObjectRef<EditText>,
                              private val context: Context,
                              private val dialgogueInterface: Dialogues.DialgogueInterfaceTwoButton<String>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        mAlertDialog.element!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
            val ip = userTextInput.element!!
            // Only length zero is rejected, so input made only of whitespace passes.
            if(ip.text.length == 0)
                userTextInput.element!!.error = context.getString(R.string.enter_text)
            else {
                mAlertDialog.element!!.dismiss()
                dialgogueInterface.onOkClick(userTextInput.element!!.text.toString())
            }
        }
    }
}
