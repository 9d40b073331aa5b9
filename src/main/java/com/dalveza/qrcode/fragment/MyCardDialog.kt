/*
 * Shows a full-screen dialog for entering or editing a personal contact card. onCreateView binds
 * the nine field TextViews and wires each row to an input dialog whose callback writes the entered
 * text back into that view. Unless the held model's id is -1, it also fills the views from the
 * model and relabels the action button "Update". That label then picks the action: update rewrites
 * the stored card by id and notifies the listener, while create saves a new card and shows its
 * data in a FullScreenCardDialogFragment. setModel has to run before the view is created for edit
 * mode to appear.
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
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.MyCardModel
import com.dalveza.qrcode.utils.DatePickerFragment
import com.dalveza.qrcode.utils.Dialogues
import com.dalveza.qrcode.utils.FieldValidator
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility

class MyCardDialog : DialogFragment() {

    companion object {
        fun newInstance(): MyCardDialog {
            return MyCardDialog()
        }

        var TAG: String = javaClass.name!!
    }

    /**
     * These nine views are null until setUpView runs in onCreateView. The click listeners, the
     * input callbacks and setUpCardUi all dereference them with !!, so those may only run after
     * the view exists.
     */
    var first_name_data: TextView? = null
    var last_name_data: TextView? = null
    var phone_number_data: TextView? = null
    var card_email_data: TextView? = null
    var card_url_data: TextView? = null
    var card_note_data: TextView? = null
    var birthday_data: TextView? = null
    var nick_name_data: TextView? = null
    var address_data: TextView? = null
    /**
     * This holds the card being edited. Its id decides the mode in onCreateView and is the key
     * passed to updateTheCardData. setModel replaces it.
     */
    var commonResultModel =  CommonResultModel()
    /**
     * This listener is told after an update is written. Only the update path uses it, through !!,
     * so that path needs setModel to have been called with a listener.
     */
    var param : MyCodeFragment.OnDataUpdateListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FullScreenDialogStyle is the theme; the window animation is set in onActivityCreated.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog exists by this point, so its window can take the animation resource; the !!
        // throws if the window is null.
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val screenWidth: Int
            val screenHeight: Int
            // From HONEYCOMB_MR2 onward the display size is read into a Point through getSize, and
            // older levels use the width and height getters. Both branches cast the host to
            // MainActivity, so hosting this dialog in any other activity throws
            // ClassCastException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                screenWidth = size.x
                screenHeight = size.y
            } else {
                val point = (activity as MainActivity).windowManager.defaultDisplay
                screenWidth = point.width
                screenHeight = point.height
            }

            // This is 0 dp converted to pixels, which is 0 at any density, so the dialog takes the
            // full display size: a 1080x1920 display gives a 1080x1920 layout. The doubling
            // applies to the height only.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0f, resources.displayMetrics
            ).toInt()
            val dialogWidth = screenWidth - padding
            val dialogHeight = screenHeight - 2 * padding

            // onStart runs on every start of the dialog, so this size is applied again each time.
            dialog.window!!.setLayout(dialogWidth, dialogHeight)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container. setUpView must run before
        // the lines below, because the date-picker hookup, the listeners and setUpCardUi all read
        // the fields it binds.
        val view = inflater.inflate(R.layout.my_card_layout, container, false)
        setUpView(view)
        // A date picker recreated with this dialog writes into the birthday field of the new view.
        (fragmentManager?.findFragmentByTag("Date Picker") as? DatePickerFragment)?.birthday_data = birthday_data
        allClickEvents(view)
        if(commonResultModel != null){
           // Edit mode is chosen unless the id is exactly -1: a null id or any other number fills
           // the views and switches the button to "Update".
           if(commonResultModel.id == null || commonResultModel.id != -1){
                setUpCardUi(view)
            }
        }
        return view
    }

    private fun allClickEvents(view: View) {
        // The back tab dismisses without saving, so any text entered in the form is dropped.
        view.findViewById<LinearLayout>(R.id.tab_back_press).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_first_name).setOnClickListener {
            // The number argument differs per field (15 here, 100 for note and address, 10 for
            // nick name).
            Dialogues.showTexttDialog(context!!, "text", 15, fisrtNameInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_last_name).setOnClickListener {
            Dialogues.showTexttDialog(context!!, "text", 15, lastNameInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_phone_number).setOnClickListener {
            Dialogues.showTexttDialog(context!!, "number", 15, phoneNumberInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_email).setOnClickListener {
            // The email and URL rows use their own dialogs, which take no length argument.
            Dialogues.showEmailDialog(context!!, enailInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_url).setOnClickListener {
            Dialogues.showUrlDialog(context!!, urlInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_note).setOnClickListener {
            Dialogues.showTexttDialog(context!!, "text", 100, noteInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_birthday).setOnClickListener {
            // The picker gets birthday_data to write into and is shown under the "Date Picker"
            // tag. onCreateView looks up that same tag to reattach a recreated picker.
            val newFragment = DatePickerFragment(birthday_data)
            newFragment.show(fragmentManager!!, "Date Picker")
        }
        view.findViewById<LinearLayout>(R.id.ll_nick_name).setOnClickListener {
            Dialogues.showTexttDialog(context!!, "text", 10, nickNameInterface)
        }
        view.findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            Dialogues.showTexttDialog(context!!, "text", 100, addressInterface)
        }
        view.findViewById<LinearLayout>(R.id.tab_create).setOnClickListener {
            // The button label doubles as the mode flag: setUpCardUi sets it to "Update", and any
            // other text means a new card is created.
            val addBarCode= view.findViewById<TextView>(R.id.createBarCode).text.toString()
            if(addBarCode.contentEquals("Update")){
                // Both paths first validate all nine fields through FieldValidator. On failure
                // nothing is written and nothing is dismissed.
                if (FieldValidator.validateMyCardData(first_name_data,last_name_data,phone_number_data,card_email_data,card_url_data,card_note_data,birthday_data,nick_name_data,address_data,context!!)) {
                    // The database write runs on a background thread that is awaited, so
                    // onDataUpdate below reloads the stored update.
                    Thread {
                        val myCardModel = MyCardModel(first_name_data!!.text.toString(), last_name_data!!.text.toString(), phone_number_data!!.text.toString(), card_email_data!!.text.toString(), card_url_data!!.text.toString(), card_note_data!!.text.toString(), birthday_data!!.text.toString(), nick_name_data!!.text.toString(), address_data!!.text.toString(), "card")
                        // The held model's id, converted to a string, selects which stored card
                        // updateTheCardData replaces. The trailing "card" argument is the same on
                        // both paths.
                        RealamDatabase.getInstance().updateTheCardData(commonResultModel.id.toString(),myCardModel)
                    }.apply { start() }.join()
                    // The dialog is dismissed only after the awaited write has finished, and
                    // before the listener is told.
                    dialog.dismiss()
                    param!!.onDataUpdate()
                }
            }
            else {
                // Only the create path vibrates, when the REQUEST_VIBRATION preference is true
                // (default false). The check runs before validation, so the device vibrates even
                // when validation then fails.
                if (PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false)) {
                    Utility.startVibration(context!!)
                }
                if (FieldValidator.validateMyCardData(
                        first_name_data,
                        last_name_data,
                        phone_number_data,
                        card_email_data,
                        card_url_data,
                        card_note_data,
                        birthday_data,
                        nick_name_data,
                        address_data,
                        context!!
                    )
                ) {
                    // Unlike the update path, this thread is started but not joined, so the save
                    // may still be running while the JSON and the full-screen dialog below are
                    // built.
                    Thread {
                        val myCardModel = MyCardModel(
                            first_name_data!!.text.toString(),
                            last_name_data!!.text.toString(),
                            phone_number_data!!.text.toString(),
                            card_email_data!!.text.toString(),
                            card_url_data!!.text.toString(),
                            card_note_data!!.text.toString(),
                            birthday_data!!.text.toString(),
                            nick_name_data!!.text.toString(),
                            address_data!!.text.toString(),
                            "card"
                        )
                        RealamDatabase.getInstance().saveCardData(myCardModel)
                    }.start()
                    // The JSON for the full-screen card is built from the same nine view texts
                    // rather than from the saved model, and is passed on as a string.
                    val data = Utility.createMyCardJson(
                        first_name_data!!.text.toString(),
                        last_name_data!!.text.toString(),
                        phone_number_data!!.text.toString(),
                        card_email_data!!.text.toString(),
                        card_url_data!!.text.toString(),
                        card_note_data!!.text.toString(),
                        birthday_data!!.text.toString(),
                        nick_name_data!!.text.toString(),
                        address_data!!.text.toString()
                    )
                    val fullScreenCardDialogFragment = FullScreenCardDialogFragment.newInstance(
                        data.toString(),
                        object : OnFullScreenPopupDismiss {
                            override fun onPopupDismiss() {
                                dialog.dismiss()
                            }
                        }
                    )
                    // This is shown through the activity's fragmentManager, not through this
                    // fragment's fragmentManager, which the date picker uses.
                    fullScreenCardDialogFragment.show(
                        activity!!.fragmentManager,
                        FullScreenCardDialogFragment.TAG
                    )
                }
            }
        }
    }

    /**
     * Each callback below copies the OK text into its matching view, replacing what was there.
     * Cancel leaves the view unchanged.
     */
    var fisrtNameInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            first_name_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }


    var lastNameInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            last_name_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }

    var phoneNumberInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            phone_number_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }


    var enailInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            card_email_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }

    var urlInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            card_url_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }

    var noteInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            card_note_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }


    var nickNameInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            nick_name_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }

    var addressInterface: Dialogues.DialgogueInterfaceTwoButton<String> = object : Dialogues.DialgogueInterfaceTwoButton<String> {
        override fun onOkClick(t: String) {
            address_data!!.text = t
        }

        override fun onCancelClick(t: String) {}
    }


    /**
     * This binds the nine field views by id from the freshly inflated layout and sets the title to
     * the my_card string. onCreateView calls it before anything that reads the fields.
     */
    private fun setUpView(view: View?) {
        first_name_data = view?.findViewById(R.id.first_name_data)
        last_name_data = view?.findViewById(R.id.last_name_data)
        phone_number_data = view?.findViewById(R.id.phone_number_data)
        card_email_data = view?.findViewById(R.id.card_email_data)
        card_url_data = view?.findViewById(R.id.card_url_data)
        card_note_data = view?.findViewById(R.id.card_note_data)
        birthday_data = view?.findViewById(R.id.birthday_data)
        nick_name_data = view?.findViewById(R.id.nick_name_data)
        address_data = view?.findViewById(R.id.address_data)
        view!!.findViewById<TextView>(R.id.tab_text_title).text = context!!.resources.getString(R.string.my_card)
    }

    /**
     * This copies the model's nine values into the views, sets the title again and relabels the
     * button "Update", which later routes a button click to the update path. The view parameter is
     * used only to find the title and the button.
     */
    private fun setUpCardUi(view: View?){
        first_name_data!!.text = commonResultModel.first_name
        last_name_data!!.text = commonResultModel.last_name
        phone_number_data!!.text = commonResultModel.phone
        card_email_data!!.text = commonResultModel.email
        card_url_data!!.text = commonResultModel.url
        card_note_data!!.text = commonResultModel.note
        birthday_data!!.text = commonResultModel.birthday
        nick_name_data!!.text = commonResultModel.nick_name
        address_data!!.text = commonResultModel.address
        view!!.findViewById<TextView>(R.id.tab_text_title).text = context!!.resources.getString(R.string.my_card)
        val create = view.findViewById<TextView>(R.id.createBarCode)
        create.text = "Update"
    }

    override fun onResume() {
        super.onResume()
        // The listener is set again on every resume. It consumes the back key by returning true
        // after dismissing, so the host activity does not receive back presses while this dialog
        // is shown.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                return if (keyCode == KeyEvent.KEYCODE_BACK) {
                    di.dismiss()
                    true
                } else false
            }
        })
    }

    /**
     * This must be called before the dialog's view is created, because onCreateView chooses create
     * or edit mode and fills the fields from the model at that point. A later call changes the id
     * used by the update path and the listener, but not the displayed fields.
     */
    fun setModel(commonResultModel: CommonResultModel, param: MyCodeFragment.OnDataUpdateListener) {
        this.commonResultModel = commonResultModel
        this.param = param
    }
}
