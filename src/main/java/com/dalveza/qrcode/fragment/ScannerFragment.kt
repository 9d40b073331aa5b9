/*
 * Runs a camera barcode scanner, stores each decoded payload and shows a full-screen popup for it.
 * onResume calls RefreshFragment, which hands the scanner view to registerTheScanner when camera
 * permission is held or the device is below Android M, and otherwise asks MainActivity to request
 * permission, with permissionResultCallback registering the scanner once it is granted.
 * handleResult sorts the text into a message, email or card JSON object, or plain url, phone or
 * text, then saves a matching model through RealamDatabase on a background thread and opens the
 * matching dialog. The alreadyExecuted flag blocks further results until that dialog's dismiss
 * listener clears it and refreshes the scanner.
 */
package com.dalveza.qrcode.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.realamdatabase.models.EmailScannedModel
import com.dalveza.qrcode.realamdatabase.models.MessageScanned
import com.dalveza.qrcode.realamdatabase.models.MyScannedCardModel
import com.dalveza.qrcode.realamdatabase.models.SingleScannedText
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.PreferenceHandler
import com.dalveza.qrcode.utils.Utility
import com.google.zxing.Result
import com.racestake.utils.PermissionUtils
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.json.JSONException
import org.json.JSONObject

class ScannerFragment : BaseFragment(), ZXingScannerView.ResultHandler {
    /**
     * Set to true by the first handled result and set back to false only by a popup's dismiss
     * listener, so results decoded while a popup is open are dropped.
     */
    private var alreadyExecuted = false
    private var mScannerView: ZXingScannerView? = null
    /**
     * Passed to MainActivity.checkPermissions when the camera permission is missing; onCreateView
     * adds CAMERA to it.
     */
    private val permissions = ArrayList<String>()

    companion object {
        fun newInstance(): ScannerFragment {
            val fragment = ScannerFragment()

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The scanner view is the fragment's whole view, with no layout inflated around it.
        mScannerView = ZXingScannerView(context)
        permissions.add(Manifest.permission.CAMERA)
        return mScannerView
    }

    override fun setUpLayout(view: View) {

    }

    override fun setUpDataView() {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the scanner is registered again after onPause stopped the
        // camera.
        RefreshFragment()
    }

    override fun onPause() {
        super.onPause()
        // Views are removed and the camera stopped while the fragment is in the background;
        // onResume sets them up again.
        mScannerView!!.removeAllViews()
        mScannerView!!.stopCamera()
    }

    override fun handleResult(rawResult: Result) {// result of the scanned

        // Guard against repeated decodes: only one result is handled until the popup is dismissed.
        if (!alreadyExecuted) {
            alreadyExecuted = true
            // Vibration happens only when the "REQUEST_VIBRATION" preference is true; it defaults
            // to false.
            if (PreferenceHandler.readBoolean(context!!, "REQUEST_VIBRATION", false))
                Utility.startVibration(context!!)
            // Branches test substrings in order, so a payload containing both "MESSAGE" and
            // "EMAIL" is handled as a message; text that is no JSON object goes to the last branch.
            val isJson = try { JSONObject(rawResult.text); true } catch (e: JSONException) { false }
            if (isJson && rawResult.text.contains("MESSAGE")) {
                val jsonObj = JSONObject(rawResult.text)
                // The save runs off the main thread while the dialog opens at once with the raw
                // text, so the dialog does not wait for the stored record.
                Thread {
                    // optString yields an empty string for an absent "Phone" or "SingleText".
                    val phone = jsonObj.optString("Phone")
                    val message = jsonObj.optString("SingleText")
                    val messageScanned = MessageScanned(phone, message, "message")
                    RealamDatabase.getInstance().saveScannedMessageData(messageScanned)
                }.start()
                val fullScreenMessageDialogFragment = FullScreenMessageDialogFragment.newInstance(rawResult.text,
                        object : OnFullScreenPopupDismiss {
                            override fun onPopupDismiss() {
                                // Clearing the flag and calling RefreshFragment is what lets the
                                // next code be scanned; skipping either leaves the scanner idle.
                                alreadyExecuted = false
                                RefreshFragment()
                            }
                        })
                // The dialog is shown through the activity's fragmentManager under the dialog's
                // TAG.
                fullScreenMessageDialogFragment.show(activity!!.fragmentManager, FullScreenMessageDialogFragment.TAG)

            } else if (isJson && rawResult.text.contains("EMAIL")) {
                val jsonObj = JSONObject(rawResult.text)
                Thread {
                    val email = jsonObj.optString("email")
                    val ccEmail = jsonObj.optString("cc")
                    val subjectEmail = jsonObj.optString("subject")
                    val bodyEmail = jsonObj.optString("body")
                    // Each missing key becomes an empty string, and the record is tagged "email".
                    val emailScannedModel = EmailScannedModel(email,ccEmail,subjectEmail,bodyEmail,"email")
                    RealamDatabase.getInstance().saveScannedEmailData(emailScannedModel)
                }.start()
                val fullScreenEmailFragment = FullScreenEmailFragment.newInstance(rawResult.text,
                        object : OnFullScreenPopupDismiss {
                            override fun onPopupDismiss() {
                                alreadyExecuted = false
                                RefreshFragment()
                            }
                        })
                fullScreenEmailFragment.show(activity!!.fragmentManager, FullScreenEmailFragment.TAG)

            } else if (isJson && rawResult.text.contains("MY_CARD")) {
                val jsonObjects = JSONObject(rawResult.text)
                Thread {
                    // optString yields an empty string for a missing key, so a card with absent
                    // fields is still saved, as in the message and email branches.
                    val firstName = jsonObjects.optString("First Name")
                    val lastName = jsonObjects.optString("Last Name")
                    val phone = jsonObjects.optString("Phone")
                    val email = jsonObjects.optString("email")
                    val url = jsonObjects.optString("Url")
                    val note = jsonObjects.optString("Note")
                    val birthDay = jsonObjects.optString("Birthday")
                    val nickName = jsonObjects.optString("Nickname")
                    val address = jsonObjects.optString("Address")
                    // The trailing "card" string is the type tag stored with the card record.
                    val myScannedCardModel = MyScannedCardModel(firstName,lastName,phone,email,url,note,birthDay,nickName,address,"card")
                    RealamDatabase.getInstance().saveScannedCardData(myScannedCardModel)
                }.start()

                val fullScreenCardDialogFragment = FullScreenCardDialogFragment.newInstance(rawResult.text,
                        object : OnFullScreenPopupDismiss {
                            override fun onPopupDismiss() {
                                alreadyExecuted = false
                                RefreshFragment()
                            }
                        })
                fullScreenCardDialogFragment.show(activity!!.fragmentManager, FullScreenCardDialogFragment.TAG)

            } else {

                var type = ""
                if (URLUtil.isValidUrl(rawResult.text)) {
                    type = "url"

                } else if ((rawResult.text.matches(Regex("[0-9]+")))) {
                    // a 10-digit number is taken as a phone number
                    if (rawResult.text.length == 10) {
                        type = "phone"
                    }
                    else {
                        type = "text"
                    }
                } else {
                    type = "text"
                }
                // Non-JSON text is saved as a SingleScannedText with the type chosen above.
                Thread {
                    val text = rawResult.text
                    val singleScannedText = SingleScannedText(text,type)
                    RealamDatabase.getInstance().saveScannedTextData(singleScannedText)
                }.start()
                // A plain dialog shows url, phone and text results alike; only the stored type
                // differs.
                val fullScreenDialogFragment = FullScreenDialogFragment.newInstance(rawResult.text,
                        object : OnFullScreenPopupDismiss {
                            override fun onPopupDismiss() {
                                alreadyExecuted = false
                                RefreshFragment()
                            }
                        })
                fullScreenDialogFragment.show(activity!!.fragmentManager, FullScreenDialogFragment.TAG)

            }

        }

    }

    /**
     * Called from onResume and from every popup dismiss listener, so its permission check is
     * repeated on each refresh.
     */
    private fun RefreshFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The runtime check applies only on Android M and above; older devices grant the
            // camera permission at install time.
            if (ContextCompat.checkSelfPermission(this.context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //Check current permission granted state
                registerTheScanner(mScannerView, this)

            } else {
                //Request the camera permission
                (context as MainActivity).checkPermissions(permissions, "Camera  Permission  required",
                        Constants.REQUEST_PERMISSION, permissionResultCallback)

            }
        } else {
            //Install time
            registerTheScanner(mScannerView, this)

        }


    }

    /**
     * Only PermissionGranted is overridden, so a denied request leaves the scanner unregistered
     * until the next refresh asks again.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback = object : PermissionUtils.CommonPermissionResultCallback() {
        override fun PermissionGranted(request_code: Int) {
            // this@ScannerFragment is needed because a bare this here is the callback object, not
            // the fragment.
            registerTheScanner(mScannerView, this@ScannerFragment)
        }

    }
}
