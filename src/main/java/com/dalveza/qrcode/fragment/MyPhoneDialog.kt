/*
 * Lets the user enter a phone number in a full-screen dialog, then saves it as a new "phone" text
 * record or updates an existing one. Callers pass the record and listener through setModel before
 * the view is built, because onCreateView reads the model to decide the mode. An id other than -1
 * fills in the stored number and relabels the create button "Update". That label later picks the
 * click path. The number itself comes from Dialogues.showPhoneDialog, whose OK callback writes it
 * into phone_data.
 */
package com.dalveza.qrcode.fragment

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.SingleText
import com.dalveza.qrcode.utils.Dialogues
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility

class MyPhoneDialog : DialogFragment() {

    var phone_data: TextView? = null
    var commonResultModel: CommonResultModel? = CommonResultModel()
    var param: MyCodeFragment.OnDataUpdateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style set here, and the explicit layout size in onStart, make the dialog
        // fill the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog exists by this point, so its window can take the open and close animation.
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val display_width: Int
            val display_height: Int
            // Newer platforms report the size through getSize on a Point, and older ones fall back
            // to the display's width and height getters.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                display_width = size.x
                display_height = size.y
            } else {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                display_width = display.width
                display_height = display.height
            }
            // Converting 0 dip gives a margin of 0, so on a 1080x1920 screen the dialog is laid
            // out at exactly 1080x1920.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, this.resources.displayMetrics).toInt()
            val dialog_width = display_width - margin
            val dialog_height = display_height - margin * 2

            dialog.window!!.setLayout(dialog_width, dialog_height)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val layout = inflater.inflate(R.layout.phone_layout, container, false)
        setUpView(layout)
        allClickEvents(layout)

        if (commonResultModel != null) {
            // The id -1 marks a new entry, so only a real stored id switches the dialog into edit
            // mode.
            if (commonResultModel!!.id != -1)
                setUpPhoneUi(layout)
        }

        return layout
    }

    private fun allClickEvents(layout: View) {
        val tab_back_press = layout.findViewById<LinearLayout>(R.id.tab_back_press)
        tab_back_press.setOnClickListener { this@MyPhoneDialog.dialog.dismiss() }

        val tab_create = layout.findViewById<LinearLayout>(R.id.phone_number)
        tab_create.setOnClickListener { Dialogues.showPhoneDialog(context!!, dialgogueInterfaceTwoButton) }

        val tab_create_data = layout.findViewById<LinearLayout>(R.id.tab_create)
        tab_create_data.setOnClickListener {
            val createBarCode = layout.findViewById<TextView>(R.id.createBarCode)
            val data = createBarCode.text.toString()

            // The button text set by setUpPhoneUi decides between updating the current record and
            // creating a new one.
            if (data.contentEquals("Update")) {
                // A value still equal to the placeholder string means no number was entered, so
                // nothing is written.
                if (!phone_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.phone))) {

                    // The write runs on a background thread and is awaited, so onDataUpdate below
                    // reloads the update.
                    Thread { RealamDatabase.getInstance().updateTheSingleData(commonResultModel!!.id.toString(), SingleText(phone_data!!.text.toString(), "phone")) }.apply { start() }.join()
                    dialog.dismiss()
                    // Here the listener is required, so setModel must have supplied it before an
                    // update can run.
                    param!!.onDataUpdate()
                }
            } else {
                if (PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false))
                    Utility.startVibration(context!!)

                if (!phone_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.phone))) {
                    // This save is not awaited, so the popup below opens at once while the write
                    // continues in the background.
                    Thread { RealamDatabase.getInstance().saveTextData(SingleText(phone_data!!.text.toString(), "phone")) }.start()

                    // When the full-screen popup is closed, its callback also closes this dialog.
                    val newFragment = FullScreenDialogFragment.newInstance(phone_data!!.text.toString(), object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {
                            dialog.dismiss()
                        }
                    })
                    newFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }
        }
    }

    /**
     * OK copies the entered number into phone_data, where the click handlers read it, and Cancel
     * leaves the current value unchanged.
     */
    internal var dialgogueInterfaceTwoButton: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(data: String) {
            phone_data!!.text = data
        }

        override fun onCancelClick(data: String) {

        }
    }

    private fun setUpView(layout: View) {
        phone_data = layout.findViewById(R.id.phone_data)
        val textView = layout.findViewById<TextView>(R.id.tab_text_title)
        textView.text = context!!.resources.getString(R.string.phone)
    }

    private fun setUpPhoneUi(layout: View) {

        // The stored text replaces the placeholder, so the placeholder check passes when the
        // record is saved unchanged.
        phone_data!!.text = commonResultModel!!.text

        val createBarCode = layout.findViewById<TextView>(R.id.createBarCode)
        createBarCode.text = "Update"
    }

    override fun onResume() {
        super.onResume()

        // Back key closes the dialog
        this.dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back event so it does not also reach the activity.
                dialog.dismiss()
                true
            } else
                false
        })
    }

    /**
     * Call this before the dialog is shown, since onCreateView reads commonResultModel and the
     * update path uses param.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }

    companion object {
        var TAG: String = javaClass.name

        fun newInstance(): MyPhoneDialog {
            return MyPhoneDialog()
        }
    }
}
