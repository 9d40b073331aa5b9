/*
 * Shows a full-screen dialog where the user enters one piece of text and saves it as a record, or
 * edits an existing record. Tapping the text row opens a two-button prompt, and its OK result
 * fills text_data. Tapping the create tab either inserts a new record and shows it in
 * FullScreenDialogFragment, or updates the stored record and notifies the listener. Edit mode
 * depends on setModel running before onCreateView: the model's text is then preloaded and the
 * button is relabelled "Update". That label is what later chooses update over create.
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

class MyTextDialog: DialogFragment() {

    companion object {
        /**
         * Inside the companion, this refers to the companion object, so the tag is the companion's
         * class name.
         */
        var TAG = this::class.java.name

        fun newInstance(): MyTextDialog {
            return MyTextDialog()
        }
    }

    /**
     * Called after an update completes; it must be set whenever the dialog opens in update mode,
     * because it is dereferenced with !!.
     */
    var param: MyCodeFragment.OnDataUpdateListener ? = null

    var text_data: TextView? = null

    /**
     * Starts as an empty model until setModel replaces it.
     */
    var commonResultModel: CommonResultModel? = CommonResultModel()

    /**
     * OK copies the entered string into text_data; cancel leaves the current text unchanged.
     */
    private var dialgogueInterfaceTwoButton: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            text_data!!.setText(t)
        }

        override fun onCancelClick(t: String) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists, so the window can take the enter and exit animation style.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val screenWidth: Int
            val screenHeight: Int
            // Display.getSize needs API 13; older devices read the display's width and height
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // The host activity is cast to MainActivity, so hosting the dialog in any other
                // activity throws ClassCastException.
                val wm = (activity as MainActivity).windowManager
                val display = wm.defaultDisplay
                val size = Point()
                display.getSize(size)
                screenWidth = size.x
                screenHeight = size.y
            } else {
                val wm = (activity as MainActivity).windowManager
                val display = wm.defaultDisplay
                screenWidth = display.width
                screenHeight = display.height
            }

            val resources = resources
            // A margin of 0 dp converts to 0 px, so the dialog fills the screen exactly: 1080x1920
            // stays 1080x1920.
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
            val dialogWidth = screenWidth - margin
            val dialogHeight = screenHeight - 2 * margin

            dialog.window!!.setLayout(dialogWidth, dialogHeight)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.text_layout, container, false)
        setUpView(view)
        allClickEvents(view)
        // Preloading happens when the id is null or differs from -1, so an id of -1 keeps create
        // mode.
        if (commonResultModel != null && (commonResultModel!!.id == null || commonResultModel!!.id != -1)) {
            setTextData(view)
        }
        return view
    }

    private fun allClickEvents(view: View?) {
        val tab_back_press = view!!.findViewById<LinearLayout>(R.id.tab_back_press)
        tab_back_press.setOnClickListener {
            dialog.dismiss()
        }

        val ll_text = view.findViewById<LinearLayout>(R.id.ll_text)
        ll_text.setOnClickListener {
            Dialogues.showTextDialog(context!!, dialgogueInterfaceTwoButton)
        }

        val tab_create = view.findViewById<LinearLayout>(R.id.tab_create)
        tab_create.setOnClickListener {
            val creatBarCodeEt = view.findViewById<TextView>(R.id.createBarCode)
            val str = creatBarCodeEt.text.toString()
            // The button label set by setTextData is the only marker of edit mode.
            if (str == "Update") {
                // If the text still equals the R.string.url resource, the tap does nothing.
                if (text_data!!.text.toString() != context!!.resources.getString(R.string.url)) {
                    // The database write runs on a new thread that is awaited, so a listener that
                    // reloads at once reads the updated row.
                    Thread {
                        val textModel = SingleText(text_data!!.text.toString(), "text")
                        RealamDatabase.getInstance().updateTheSingleData(commonResultModel!!.id.toString(), textModel)
                    }.apply { start() }.join()
                    // The dialog is dismissed before the listener is told to refresh.
                    dialog.dismiss()
                    param!!.onDataUpdate()
                }
            } else {
                // Vibration happens only if the REQUEST_VIBRATION preference is true, and it
                // defaults to false.
                val vibrationRequired = PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false)
                if (vibrationRequired) (Utility.startVibration(context!!))
                if (text_data!!.text.toString() != context!!.resources.getString(R.string.url)) {
                    // Unlike the update path, this save is not awaited, so the preview opens while
                    // the write may still be running.
                    Thread {
                        val textModel = SingleText(text_data!!.text.toString(), "text")
                        RealamDatabase.getInstance().saveTextData(textModel)
                    }.start()
                    // Dismissing the preview popup also closes this dialog.
                    val fullscreenDialog = FullScreenDialogFragment.newInstance(text_data!!.text.toString(), object : OnFullScreenPopupDismiss {
                        override fun onPopupDismiss() {
                            dialog.dismiss()
                        }
                    })

                    // The preview uses the activity's framework fragmentManager, not the support
                    // manager that hosts this dialog.
                    fullscreenDialog.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }
        }
    }

    private fun setUpView(view: View?) {
        text_data = view!!.findViewById(R.id.text_data)
        val tv_title = view.findViewById<TextView>(R.id.tab_text_title)
        tv_title.text = context!!.resources.getString(R.string.text)
    }


    private fun setTextData(view: View) {
        text_data!!.text = commonResultModel!!.text
        val creatBarCodeEt = view.findViewById<TextView>(R.id.createBarCode)
        creatBarCodeEt.text = "Update"
    }

    override fun onResume() {
        super.onResume()
        // The back key closes the dialog and is consumed; all other keys fall through to default
        // handling.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * Must be called before the view is created, because onCreateView reads the model to pick the
     * mode.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }
}
