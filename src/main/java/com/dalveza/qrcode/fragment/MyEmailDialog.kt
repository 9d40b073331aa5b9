/*
 * Shows a full-screen dialog for entering or editing an email's address, cc, subject and body,
 * where each field is filled through a Dialogues popup whose OK callback writes the text into the
 * matching TextView. When setModel is called before the view is created, onCreateView prefills the
 * fields from the model and relabels the create button "Update". On the create tab, that label
 * picks the path. "Update" validates the fields, rewrites the stored record on an awaited thread,
 * dismisses the dialog and notifies the listener. Any other label validates, saves a new record in
 * the background and opens FullScreenEmailFragment with a JSON of the fields, closing this dialog
 * when that popup is dismissed.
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
import com.dalveza.qrcode.realamdatabase.models.EmailModel
import com.dalveza.qrcode.utils.Dialogues
import com.dalveza.qrcode.utils.FieldValidator
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility

class MyEmailDialog : DialogFragment() {
    var email_data: TextView? = null
    var cc_data: TextView? = null
    var subject_data: TextView?= null
    var body_data: TextView?= null
    /**
     * This defaults to a new model rather than null, so the null check in onCreateView passes even
     * without setModel, and only the id test decides whether fields are prefilled.
     */
    var commonResultModel: CommonResultModel? = CommonResultModel()
    var param: MyCodeFragment.OnDataUpdateListener? = null

    companion object {
        var TAG = javaClass.name
        fun newInstance(): MyEmailDialog {
            return MyEmailDialog()
        }
    }

    /**
     * The four callbacks each copy the confirmed popup text into one field, and cancel leaves the
     * field unchanged. They depend on setUpView having assigned the TextViews, which happens in
     * onCreateView before any click listener exists.
     */
    private var bodyInerface:Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            body_data!!.text = t
        }

        override fun onCancelClick(t: String) {
        }
    }
    private var subjectInerface:Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            subject_data!!.text = t
        }

        override fun onCancelClick(t: String) {
        }
    }

    private var ccInerface:Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            cc_data!!.text = t
        }

        override fun onCancelClick(t: String) {
        }
    }
    private var emailInerface:Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            email_data!!.text = t
        }

        override fun onCancelClick(t: String) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is applied in onCreate because DialogFragment reads it when it builds its
        // dialog, which happens after this.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window animations are set here, once the dialog window exists.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val x: Int
            val y: Int
            // Display.getSize exists from API 13 onward, so older devices fall back to the width
            // and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val size = Point()
                (activity as MainActivity).windowManager.defaultDisplay.getSize(size)
                x = size.x
                y = size.y
            } else {
                val d = (activity as MainActivity).windowManager.defaultDisplay
                x = d.width
                y = d.height
            }
            // The margin converts 0 dp to pixels and so is 0, giving a window the full display
            // size; a 1080x1920 display yields setLayout(1080, 1920). A nonzero value would be
            // subtracted once from the width and twice from the height.
            var margin =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
            dialog.window!!.setLayout(x - margin, (y - margin *2) )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view:View = inflater.inflate(R.layout.email_layout, container, false)
        setUpView(view)
        allClickEvents(view)
        if (commonResultModel != null) {
            // Prefill runs when the id is null or holds any value other than -1, so only -1 leaves
            // the fields empty and keeps the layout's button label.
            if (commonResultModel!!.id == null || commonResultModel!!.id != -1){
                setUpUi(view)
            }
        }
        return view
    }

    private fun allClickEvents(view: View) {
        view.findViewById<LinearLayout>(R.id.tab_back_press).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_email).setOnClickListener {
            Dialogues.showEmailDialog(context!!, emailInerface)
        }
        view.findViewById<LinearLayout>(R.id.ll_cc).setOnClickListener {
            Dialogues.showEmailDialog(context!!, ccInerface)
        }
        view.findViewById<LinearLayout>(R.id.ll_subject).setOnClickListener {
            Dialogues.showSubjectDialog(context!!, subjectInerface)
        }
        view.findViewById<LinearLayout>(R.id.ll_body).setOnClickListener {
            Dialogues.showMessageDialog(context!!, bodyInerface)
        }
        view.findViewById<LinearLayout>(R.id.tab_create).setOnClickListener {
            val create_bar = view.findViewById<TextView>(R.id.createBarCode)
            // The button text doubles as the mode flag, and only setUpUi sets it to "Update", so
            // this exact, case-sensitive comparison selects editing.
            if (create_bar.text.toString().contentEquals("Update")){
                if (!FieldValidator.validateEmailData(email_data, cc_data, subject_data, body_data, context!!))
                    // Returning from the lambda keeps the dialog open, so the user can correct
                    // whatever validateEmailData rejected.
                    return@setOnClickListener
                // The database write runs on a background thread that is awaited before the dialog
                // is dismissed and the listener notified, so onDataUpdate reloads the update.
                Thread(Runnable {
                    val emailModel = EmailModel(email_data!!.text.toString(), cc_data!!.text.toString(), subject_data!!.text.toString(), body_data!!.text.toString(), "email")
                    RealamDatabase.getInstance().updateTheEmailData(commonResultModel!!.id.toString(), emailModel)
                }).apply { start() }.join()
                dialog.dismiss()
                // The listener is set only by setModel, so the update path requires that setModel
                // was called first.
                param!!.onDataUpdate()
            }else {
                // Vibration happens only on the create path and before validation, so it also
                // fires when validation then fails.
                if (PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false)) {
                    Utility.startVibration(context!!)
                }
                if (!FieldValidator.validateEmailData(email_data, cc_data, subject_data, body_data, context!!))
                    return@setOnClickListener
                // This thread is not joined, so the save may still be running while the popup
                // opens; the JSON below is read from the same TextViews on the main thread.
                Thread(Runnable {
                    val emailModel = EmailModel(email_data!!.text.toString(), cc_data!!.text.toString(), subject_data!!.text.toString(), body_data!!.text.toString(), "email")
                    RealamDatabase.getInstance().saveEmailData(emailModel)
                }).start()
                var jsonString: String = Utility.createEmailJSon(email_data!!.text.toString(), cc_data!!.text.toString(), subject_data!!.text.toString(), body_data!!.text.toString()).toString()
                val newFragment: FullScreenEmailFragment = FullScreenEmailFragment.newInstance(jsonString, object : OnFullScreenPopupDismiss {
                    override fun onPopupDismiss() {
                        dialog.dismiss()
                    }
                })
                // The popup is shown through the activity's framework fragment manager, and its
                // dismiss callback also closes this dialog.
                newFragment.show(this!!.activity!!.fragmentManager, FullScreenEmailFragment.TAG)
            }
        }
    }

    private fun setUpView(view: View) {
        email_data = view.findViewById(R.id.email_data)
        cc_data = view.findViewById(R.id.cc_data)
        subject_data = view.findViewById(R.id.subject_data)
        body_data = view.findViewById(R.id.body_data)
        // The title is always the R.string.message text, whether creating or updating.
        view.findViewById<TextView>(R.id.tab_text_title).text = context!!.resources.getString(R.string.message)
    }
    private fun setUpUi(view: View){
        email_data!!.text = commonResultModel!!.email
        cc_data!!.text = commonResultModel!!.emailcc
        subject_data!!.text = commonResultModel!!.emailsubject
        body_data!!.text = commonResultModel!!.emailbody
        view.findViewById<TextView>(R.id.createBarCode).text = "Update"
    }

    override fun onResume() {
        super.onResume()
        // The back key dismisses the dialog and consumes the event; the listener is set again on
        // every resume.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                return@setOnKeyListener  true
            }else {
                return@setOnKeyListener false
            }
        }
    }
    /**
     * The model and listener must be set before the dialog is shown, because onCreateView reads
     * the model to decide on prefilling.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }
}
