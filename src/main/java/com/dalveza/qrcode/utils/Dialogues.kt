/*
 * Each show*Dialog call goes through showInputDialog. That method builds a one-field AlertDialog
 * with the caller's title, keyboard type and cancel listener, then installs the show listener made
 * by the caller's lambda, which gets the dialog and its field through shared Ref holders. The text
 * dialog works differently: the chained setters store title, message, cancelability and button
 * texts in the object itself, and showDialogueOnlyText reads them back. Those values are kept
 * between calls, so a dialog reuses whatever earlier calls set unless a setter overwrites it.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import com.dalveza.qrcode.R
import kotlin.jvm.internal.Ref

/**
 * The app's dialogs: input dialogs whose OK is checked by the listener classes beside this file,
 * and a builder for a plain text dialog.
 */
object Dialogues {

    /**
     * State read by showDialogueOnlyText; it lives in the singleton, so every caller shares it and
     * it stays set after a dialog is shown.
     */
    private var message = ""
    private var title = ""
    private var cancelable = true
    private var positiveButtonText = ""
    private var negativeButtonText = ""

    /**
     * Two-button callback typed by the value it carries; every input dialog here passes it a
     * String.
     */
    interface DialgogueInterfaceTwoButton<T> {
        fun onOkClick(t: T)

        fun onCancelClick(t: T)
    }

    /**
     * The plain text entry uses the Text listeners for both cancel and show.
     */
    fun showTextDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.enter_text, InputType.TYPE_CLASS_TEXT, TextDialogCancelListener) { dialog, input ->
            TextDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * A type of "number" picks the numeric keyboard; any other value, "text" included, gives the
     * plain text keyboard.
     */
    fun showTexttDialog(context: Context, type: String, maxLength: Int, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        val inputType = if (type == "number") InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        val input = showInputDialog(context, R.string.enter_text, inputType, TexttDialogCancelListener) { dialog, input ->
            TexttDialogShowListener(dialog, input, context, dialgogueInterface)
        }
        // The filter is set after the dialog is shown, which works because showInputDialog returns
        // the very EditText the dialog holds; with maxLength 10, typing stops at the tenth
        // character.
        input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /**
     * The URI variation adds the keys a web address needs to the text keyboard.
     */
    fun showUrlDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.enter_url, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, UrlDialogCancelListener) { dialog, input ->
            UrlDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * Email reuses the text dialog's listeners and differs only in title and keyboard.
     */
    fun showEmailDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.email_text, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, TextDialogCancelListener) { dialog, input ->
            TextDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * The subject dialog pairs its own show listener with the shared text cancel listener.
     */
    fun showSubjectDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.subject_text, InputType.TYPE_CLASS_TEXT, TextDialogCancelListener) { dialog, input ->
            SubjectDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * The multi-line flag lets the message field take line breaks.
     */
    fun showMessageDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.enter_text, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, TextDialogCancelListener) { dialog, input ->
            TextDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * Phone shares the Textt listeners with showTexttDialog but gets no length filter.
     */
    fun showPhoneDialog(context: Context, dialgogueInterface: DialgogueInterfaceTwoButton<String>) {
        showInputDialog(context, R.string.notNullPhoneNumber, InputType.TYPE_CLASS_PHONE, TexttDialogCancelListener) { dialog, input ->
            TexttDialogShowListener(dialog, input, context, dialgogueInterface)
        }
    }

    /**
     * OK is left without a handler here: the show listener sets one, so bad input keeps the dialog
     * open.
     */
    private fun showInputDialog(context: Context, titleId: Int, inputType: Int, cancelListener: DialogInterface.OnClickListener,
                                showListener: (Ref.ObjectRef<AlertDialog>, Ref.ObjectRef<EditText>) -> DialogInterface.OnShowListener): EditText {
        // The dialog and field go into Ref holders so that the listener built by showListener
        // reaches them through the same objects this method fills in.
        val dialog = Ref.ObjectRef<AlertDialog>()
        val input = Ref.ObjectRef<EditText>()
        // The field is typed before it goes into the dialog, so the keyboard matches from the
        // first show.
        input.element = EditText(context)
        input.element.inputType = inputType
        // The cancel button runs cancelListener, and the dialog then closes as any AlertDialog
        // button click does.
        dialog.element = AlertDialog.Builder(context)
            .setTitle(titleId)
            .setView(input.element)
            .setPositiveButton(R.string.OK, null)
            .setNegativeButton(android.R.string.cancel, cancelListener)
            .create()
        // The listener is set before show() so it runs on this first show.
        dialog.element.setOnShowListener(showListener(dialog, input))
        dialog.element.show()
        // Returned so callers can adjust the field after it appears, as showTexttDialog does with
        // its length filter.
        return input.element
    }

    /**
     * Each setter returns the object for chaining, e.g.
     * Dialogues.setTitle("T").setMessage("M").showDialogueOnlyText(context).
     */
    fun setMessage(message: String): Dialogues {
        this.message = message
        return this
    }

    fun setTitle(title: String): Dialogues {
        this.title = title
        return this
    }

    /**
     * With false, the dialog ignores the back key and taps outside it.
     */
    fun isCancelAble(cancelable: Boolean): Dialogues {
        this.cancelable = cancelable
        return this
    }

    fun setPositiveButtonText(text: String): Dialogues {
        positiveButtonText = text
        return this
    }

    fun setNegativeButtonText(text: String): Dialogues {
        negativeButtonText = text
        return this
    }

    /**
     * An empty button text leaves that button out.
     */
    fun showDialogueOnlyText(context: Context) {
        // Both buttons get null listeners, so tapping either one only closes the dialog.
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
        if (positiveButtonText.isNotEmpty()) builder.setPositiveButton(positiveButtonText, null)
        if (negativeButtonText.isNotEmpty()) builder.setNegativeButton(negativeButtonText, null)
        builder.show()
    }
}
