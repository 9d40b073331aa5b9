package com.dalveza.qrcode.utils

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.DatePicker
import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar

/**
 * Takes the target view, hence the suppressed lint check; the default keeps a no-argument
 * constructor for recreating the fragment, and the card dialog hands the view on again then.
 */
@SuppressLint("ValidFragment")
class DatePickerFragment(var birthday_data: TextView? = null) : DialogFragment(),
    DatePickerDialog.OnDateSetListener {

    private lateinit var calendar: Calendar

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Starting at today's date; formatDate reuses this calendar, so onDateSet must run after
        // onCreateDialog.
        calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)


        val pickerDialog = DatePickerDialog(this.activity,
            android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth, this, year, month, day)
        val datePicker = pickerDialog.datePicker
        // no dates in the future can be picked
        datePicker.maxDate = System.currentTimeMillis()

        return pickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // Calendar months are zero-based, so picking March gives month 2, which formatDate passes
        // straight to Calendar.set.
        birthday_data!!.text = formatDate(year, month, day)
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        // Time is set to midnight, so only the date part is shown in the locale's medium format.
        calendar.set(year, month, day, 0, 0, 0)
        val selectedDate = calendar.time
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        return dateFormat.format(selectedDate)
    }
}
