/*
 * A full-screen dialog for entering a URL and either storing it as a new record or updating an
 * existing one. A caller may first pass a model and listener through setModel. onCreateView then
 * inflates the layout, wires the clicks and, if the model's id is not -1, fills in the stored text
 * and relabels the button "Update". Tapping the URL row opens an input dialog whose OK result
 * fills url_data. The create button then either updates the record by id and notifies the
 * listener, or saves a new record on a background thread and opens a popup whose dismissal also
 * closes this dialog.
 */
package com.dalveza.qrcode.fragment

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
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.SingleText
import com.dalveza.qrcode.utils.Dialogues
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility

class MyUrlDialog : DialogFragment() {
    /**
     * Shows the current URL; while its text still equals the R.string.url resource, neither button
     * path writes anything.
     */
    var url_data: TextView? = null
    var param: MyCodeFragment.OnDataUpdateListener? = null
    /**
     * onCreateView treats an id of -1 as a new entry and any other id as an edit of that stored
     * record.
     */
    var commonResultModel: CommonResultModel? = CommonResultModel()

    /**
     * Callback for Dialogues.showUrlDialog: OK copies the entered string into url_data, and cancel
     * leaves it as it was.
     */
    private var dialgogueInterfaceTwoButton = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            url_data!!.text = t
        }

        override fun onCancelClick(t: String) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)

    }

    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)
        // The dialog window exists by this point in the lifecycle, so the enter and exit animation
        // style can be set on its attributes.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            var width = dialog!!.window!!.attributes.width
            var height = dialog!!.window!!.attributes.height

            // From API 13 the display size is read through Point, and older versions use the
            // display's width and height getters; both give pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val windowManager = (activity as MainActivity).windowManager
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                width = size.x
                height = size.y
            } else {
                val windowManager = (activity as MainActivity).windowManager
                val display = windowManager.defaultDisplay
                width = display.width
                height = display.height
            }

            // Converting 0 dip always yields 0 px, so a 1080×1920 display gives setLayout(1080,
            // 1920), the full screen.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    0f, this.resources.displayMetrics).toInt()
            dialog!!.window!!.setLayout(width - margin, height - margin * 2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.url_layout, container, false)
        setUpView(view)
        allClickEvents(view)
        // setModel must have run before the view is created for edit mode to take effect.
        if (commonResultModel != null && commonResultModel!!.id != -1) {
            setUpUrlUi(view)
        }
        return view
    }

    private fun allClickEvents(view: View) {
        view.findViewById<LinearLayout>(R.id.tab_back_press).setOnClickListener { dialog!!.dismiss() }
        view.findViewById<LinearLayout>(R.id.ll_url).setOnClickListener { Dialogues.showUrlDialog(context!!, dialgogueInterfaceTwoButton) }
        view.findViewById<LinearLayout>(R.id.tab_create).setOnClickListener {
            val createBarCodeTv = view.findViewById<TextView>(R.id.createBarCode)
            // The mode is chosen from the button label, which only setUpUrlUi changes to "Update".
            if (createBarCodeTv.text.toString().contentEquals("Update")) {
                if (!url_data!!.text.toString().contentEquals(context!!.resources.getString(R.string.url))) {
                    // The database write runs on its own thread, which is awaited before the dialog
                    // is dismissed and the listener notified, so onDataUpdate sees the update.
                    val runnable: Runnable = Runnable {
                        val singleTextData = SingleText(url_data!!.text.toString(), "url")
                        RealamDatabase.getInstance().updateTheSingleData(commonResultModel!!.id.toString(), singleTextData)
                    }
                    val urlUpdateThread = Thread(runnable)
                    urlUpdateThread.start()
                    urlUpdateThread.join()
                    dialog!!.dismiss()
                    param!!.onDataUpdate()
                }
            } else {
                // Create path: vibration runs only when the REQUEST_VIBRATION preference is true,
                // and defaults to off.
                val context = context!!
                if (PreferenceHandler.readBoolean(context, "REQUEST_VIBRATION", false)) {
                    Utility.startVibration(context)
                }
                if (!url_data!!.text.toString().contentEquals(context.resources.getString(R.string.url))) {
                    val runnable: Runnable = Runnable {
                        val mytext: SingleText = SingleText(url_data!!.text.toString(), "url")
                        RealamDatabase.getInstance().saveTextData(mytext)
                    }
                    // This save thread is started but not joined, so the popup opens while the
                    // write may still be running.
                    val urlSaveThread = Thread(runnable)
                    urlSaveThread.start()
                    // The popup receives the URL text, and its dismiss callback closes this dialog
                    // as well, so both leave the screen together.
                    val fullScreenDialogFragment: FullScreenDialogFragment = FullScreenDialogFragment.newInstance(url_data!!.text.toString(),
                            object : OnFullScreenPopupDismiss {
                                override fun onPopupDismiss() {
                                    dialog!!.dismiss()
                                }
                            })
                    fullScreenDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }

        }
    }

    private fun setUpView(view: View) {
        url_data = view.findViewById(R.id.url_data) as TextView
        view.findViewById<TextView>(R.id.tab_text_title).text = context!!.resources.getString(R.string.url)
    }

    private fun setUpUrlUi(view: View) {
        url_data!!.text = commonResultModel!!.text
        // Changing the label switches the create button's click handler to its update branch.
        val createBarCodeTv = view.findViewById<TextView>(R.id.createBarCode)
        createBarCodeTv.text = "Update"
    }

    override fun onResume() {
        super.onResume()
        // Back key presses dismiss the dialog and return true to consume the event; other keys
        // return false and pass on.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * param is dereferenced with !! after an update, so it must be set before the update path
     * runs.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }

    companion object {
        /**
         * javaClass here is the companion object's class, so the tag is that class's name.
         */
        var TAG: String = javaClass.name

        fun newInstance(): MyUrlDialog {
            return MyUrlDialog()
        }
    }

}
