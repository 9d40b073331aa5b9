/*
 * A full-screen dialog where the user enters a phone number and a message text, then either saves
 * them as a new stored message or updates an existing one. Callers get an instance from
 * newInstance and may call setModel before showing it; the model's id picks the mode, and the
 * listener is notified after an update. Tapping either row opens an input dialogue whose OK
 * callback writes the entered text into phone_data or message_data. The create tab reads both
 * fields and does nothing while either still shows its placeholder string. The label "Update" on
 * the create button carries the chosen mode from view creation to the click handler.
 */
package com.dalveza.qrcode.fragment

import android.content.DialogInterface
import android.graphics.Point
import android.os.Build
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
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.Message
import com.dalveza.qrcode.utils.Dialogues
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility

class MyMessageDialog : DialogFragment() {

    /**
     * Replaced by setModel; its id decides in onCreateView whether the fields are pre-filled and
     * the button relabelled for updating.
     */
    var commonResultModel: CommonResultModel? = CommonResultModel()
    /**
     * Assigned in setUpView, so every later access with !! needs the view to have been created
     * first.
     */
    var message_data: TextView? = null
    var phone_data: TextView? = null
    /**
     * Used only in the update branch, with !!, so an update needs setModel to have supplied it.
     */
    var param: MyCodeFragment.OnDataUpdateListener? = null

    /**
     * OK copies the phone dialogue's text into phone_data; cancel leaves the field as it was.
     */
    internal var dialgogueInterfacephoneTwoButton: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            phone_data!!.text = t
        }

        override fun onCancelClick(t: String) {

        }
    }

    /**
     * OK copies the message dialogue's text into message_data; cancel leaves the field as it was.
     */
    internal var dialgogueInterfaceMessageTwoButton: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            message_data!!.text = t
        }

        override fun onCancelClick(t: String) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog window exists.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog and its window exist by this callback, so the window animation can be set on
        // them.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }


    /**
     * Runs each time the dialog starts and stretches its window to the display size.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val dWindowWidth: Int
            val dWindowHeight: Int

            // Size the dialog to the full display, less a margin
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // Both branches cast the host to MainActivity.
                val display = (activity as MainActivity).windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                dWindowWidth = size.x
                dWindowHeight = size.y
            } else {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                dWindowWidth = display.width
                dWindowHeight = display.height
            }

            // Converting 0 dp gives 0 px at any density, so on a 1080x1920 display the layout is
            // 1080x1920.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources
                    .displayMetrics).toInt()

            dialog.window!!.setLayout(dWindowWidth - margin, dWindowHeight - margin * 2)
        }
    }

    /**
     * setUpView must run before allClickEvents and setTheUi, since both rely on the text views it
     * assigns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.message_layout, container, false)
        setUpView(view)
        allClickEvents(view)
        // An id of -1 marks a new entry; anything else is edited in place
        if (commonResultModel != null && commonResultModel!!.id != -1) {
            setTheUi(view)
        }
        return view
    }

    /**
     * The "Update" label set here is what the create tab's handler checks to choose the update
     * branch.
     */
    private fun setTheUi(view: View) {
        phone_data!!.text = commonResultModel!!.text
        message_data!!.text = commonResultModel!!.number
        val create_bar_code: TextView = view.findViewById(R.id.createBarCode) as TextView
        create_bar_code.text = "Update"
    }

    private fun allClickEvents(view: View) {
        val tab_back_press: LinearLayout = view.findViewById(R.id.tab_back_press) as LinearLayout
        tab_back_press.setOnClickListener {
            dialog.dismiss()
        }

        val ll_phone_number: LinearLayout = view.findViewById(R.id.ll_phone_number) as LinearLayout
        ll_phone_number.setOnClickListener {
            // context!! assumes the fragment is still attached when the row is tapped.
            Dialogues.showPhoneDialog(context!!, dialgogueInterfacephoneTwoButton)
        }

        val ll_message_data: LinearLayout = view.findViewById(R.id.ll_message_data) as LinearLayout
        ll_message_data.setOnClickListener({
            Dialogues.showMessageDialog(context!!, dialgogueInterfaceMessageTwoButton)
        })

        val tab_create: LinearLayout = view.findViewById(R.id.tab_create) as LinearLayout

        tab_create.setOnClickListener({
            // The label is read at click time, so the mode follows whatever setTheUi left on the
            // button.
            val createBarCode = view.findViewById(R.id.createBarCode) as TextView
            val createBarCodeName: String = createBarCode.text.toString()

            if (createBarCodeName.contentEquals("Update")) {
                // Only proceed when both fields differ from their placeholder texts
                if (!phone_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.phone)) && !message_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.message))) {

                    // The database write runs on its own thread, which the dismiss and update
                    // callback below wait for.
                    Thread(Runnable {
                        val message = Message(phone_data!!.text.toString(),
                                message_data!!.text.toString(), "message")
                        // The model's id is passed as a string to select the record to overwrite
                        // with the new values.
                        RealamDatabase.getInstance().updateTheMessageData(commonResultModel!!.id.toString(), message)
                    }).apply { start() }.join()
                    dialog.dismiss()
                    param!!.onDataUpdate()
                }
            } else {
                // Vibration happens only on the create path, and is off when the preference was
                // never stored.
                val vibration = PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false)
                if (vibration) {
                    Utility.startVibration(context!!)
                }

                if (!phone_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.phone)) && !message_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.message))) {

                    Thread(Runnable {
                        val message = Message(phone_data!!.text.toString(),
                                message_data!!.text.toString(), "message")
                        // This thread is not joined, so the popup below can appear before the save
                        // finishes.
                        RealamDatabase.getInstance().saveMessageData(message)
                    }).start()


                    // The JSON is built from the same two field values that were saved.
                    val messageJson = Utility.createMessageJSon(phone_data!!.text.toString(), message_data!!.text.toString())
                    val jsonString = messageJson.toString()
                    // Dismissing the full-screen popup also dismisses this dialog, so both close
                    // together.
                    FullScreenMessageDialogFragment.newInstance(jsonString, object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {
                            dialog.dismiss()
                        }
                    }).show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }

        })
    }

    private fun setUpView(view: View) {
        phone_data = view.findViewById(R.id.message_phone_data) as TextView
        message_data = view.findViewById(R.id.message_message_data) as TextView
        val tab_text_title: TextView = view.findViewById(R.id.tab_text_title) as TextView
        tab_text_title.text = context!!.resources.getString(R.string.message)
    }

    override fun onResume() {
        super.onResume()
        // Reinstalled on every resume; it consumes the back key by dismissing and returning true,
        // and leaves other keys unhandled.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else
                false
        })
    }

    /**
     * Call before the view is created, or onCreateView will not see the model when deciding on
     * pre-filling.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }

    companion object {
        var TAG: String = javaClass.name
        /**
         * Takes no arguments; any existing entry is supplied afterwards through setModel.
         */
        fun newInstance(): MyMessageDialog {
            return MyMessageDialog()
        }
    }
}
