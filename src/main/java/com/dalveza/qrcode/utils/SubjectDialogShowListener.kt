/*
 * Checks a subject typed into an AlertDialog before passing it on. Once the dialog is shown, the
 * positive button's handler is replaced, so a failed check keeps the dialog open and sets an error
 * on the EditText. Both Ref holders are read on each click and must be filled by then.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.EditText

import com.dalveza.qrcode.R

import kotlin.jvm.internal.Ref

internal class SubjectDialogShowListener(private val mAlertDialog: Ref.ObjectRef<AlertDialog>,
                                         private val userTextInput: Ref.ObjectRef<EditText>,
                                         private val context: Context,
                                         private val dialgogueInterface: Dialogues.DialgogueInterfaceTwoButton<String>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        mAlertDialog.element!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v ->
            val ip = userTextInput.element!!
            if(ip.text.length == 0)
                userTextInput.element!!.error = context.getString(R.string.subject_text)
            else if(userTextInput.element!!.text.length < 6){
                userTextInput.element!!.error = context.getString(R.string.subject_length)
            }
            else {
                mAlertDialog.element!!.dismiss()
                dialgogueInterface.onOkClick(userTextInput.element!!.text.toString())
            }
        }
    }
}
