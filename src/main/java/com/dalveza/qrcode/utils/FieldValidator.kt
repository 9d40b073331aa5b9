/*
 * Validates the text typed into the email form and the contact-card form, one field at a time in a
 * fixed order. Each method stops at the first field that fails, shows a message from string
 * resources through Utility.showToast and returns false. It returns true only when no check fires,
 * so the message shown always belongs to the earliest bad field. Every view passed in must be
 * non-null, because each first read uses !! and would throw otherwise.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.util.Patterns
import android.widget.TextView
import com.dalveza.qrcode.R

object FieldValidator {

    // Each field is rejected while it still holds its placeholder text.
    fun validateEmailData(
        email_data: TextView?,
        cc_data: TextView?,
        subject_data: TextView?,
        body_data: TextView?,
        context: Context
    ): Boolean {
        // A subject-less when tests its branches from top to bottom, and each branch returns at
        // once. If no branch matches, control falls through to the final return true.
        when {
            // contentEquals is an exact, case-sensitive match, so "Email" passes this branch and
            // is then judged by the pattern check below. After the !! here, email_data is
            // smart-cast to non-null for the next branch.
            email_data!!.text.toString().contentEquals("email") -> {
                Utility.showToast(context.getString(R.string.email_text))
                return false
            }
            !Patterns.EMAIL_ADDRESS.matcher(email_data.text.toString()).matches() -> {
                Utility.showToast(context.getString(R.string.valid_email))
                return false
            }
            cc_data!!.text.toString()
                .contentEquals("email") -> {
                Utility.showToast(context.getString(R.string.email_text))
                return false
            }
            // The cc field is held to the same rule as the main address, so an empty cc is
            // rejected.
            !Patterns.EMAIL_ADDRESS.matcher(cc_data.text.toString()).matches() -> {
                Utility.showToast(context.getString(R.string.valid_email))
                return false
            }
            subject_data!!.text.toString()
                .contentEquals("subject") -> {
                Utility.showToast(context.getString(R.string.subject_text))
                return false
            }
            // Counts characters of the raw text: "Hello" (5) is rejected and "Hello!" (6) is
            // accepted.
            subject_data.text.length < 6 -> {
                Utility.showToast(context.getString(R.string.subject_length))
                return false
            }
            // The body is only compared with its placeholder, so an empty body passes.
            body_data!!.text.toString().contentEquals("body") -> {
                Utility.showToast(context.getString(R.string.enter_text))
                return false
            }
        }
        return true
    }

    /**
     * Fields are checked in parameter order. Only the email gets a pattern check; every other
     * field passes as long as it differs from its placeholder, even when empty.
     */
    fun validateMyCardData(
        first_name_data: TextView?,
        last_name_data: TextView?,
        phone_number_data: TextView?,
        card_email_data: TextView?,
        card_url_data: TextView?,
        card_note_data: TextView?,
        birthday_data: TextView?,
        nick_name_data: TextView?,
        address_data: TextView?,
        context: Context
    ): Boolean {
        when {
            first_name_data!!.text.toString()
                .contentEquals("First Name") -> {
                Utility.showToast(context.getString(R.string.notNullFirstName))
                return false
            }
            last_name_data!!.text.toString()
                .contentEquals("Last Name") -> {
                Utility.showToast(context.getString(R.string.notNullLastName))
                return false
            }
            phone_number_data!!.text.toString()
                .contentEquals("Phone") -> {
                Utility.showToast(context.getString(R.string.notNullPhoneNumber))
                return false
            }
            card_email_data!!.text.toString()
                .contentEquals("email") -> {
                Utility.showToast(context.getString(R.string.notNullEmail))
                return false
            }
            !Patterns.EMAIL_ADDRESS.matcher(card_email_data.text.toString()).matches() -> {
                Utility.showToast(context.getString(R.string.valid_email))
                return false
            }
            card_url_data!!.text.toString()
                .contentEquals("Url") -> {
                Utility.showToast(context.getString(R.string.notNullUrl))
                return false
            }
            card_note_data!!.text.toString()
                .contentEquals("Note") -> {
                Utility.showToast(context.getString(R.string.notNullNote))
                return false
            }
            birthday_data!!.text.toString()
                .contentEquals("Birthday") -> {
                Utility.showToast(context.getString(R.string.notNullBirthday))
                return false
            }
            nick_name_data!!.text.toString()
                .contentEquals("Nickname") -> {
                Utility.showToast(context.getString(R.string.notNullNickName))
                return false
            }
            address_data!!.text.toString()
                .contentEquals("Address") -> {
                Utility.showToast(context.getString(R.string.notNullAddress))
                return false
            }
        }
        return true
    }
}
