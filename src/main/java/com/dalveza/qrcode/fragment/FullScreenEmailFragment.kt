/*
 * Shows a full-screen dialog that reads an email payload held as JSON text, fills the email, cc,
 * subject and body fields from it, and displays a barcode built from the same text. newInstance
 * stores the text and a dismiss listener in companion fields. onCreate, onStart and onCreateView
 * then set the dialog's style, size and content. The share button draws the image view into
 * bitmapImage, and checkCondition makes sure storage permissions are granted. The permission
 * callback reruns checkCondition once they are, and sendImage then writes a PNG to the external
 * cache and opens a share chooser. The close button and Back both dismiss the dialog and notify
 * the listener.
 */
package com.dalveza.qrcode.fragment

import android.Manifest
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.Utility
import com.dalveza.qrcode.utils.drawable
import com.dalveza.qrcode.utils.setDrawableLeft
import com.racestake.utils.PermissionUtils

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

class FullScreenEmailFragment : DialogFragment() {

    /**
     * Barcode rendered from text in setUpView and shown in the image view.
     */
    var bitmap: Bitmap? = null

    var jsonObj: JSONObject? = null

    /**
     * Snapshot of the image view taken when share is tapped. sendImage dereferences it with !!, so
     * it must be set before checkCondition runs.
     */
    var bitmapImage: Bitmap? = null

    /**
     * Filled with the two storage permissions in onCreateView and handed to the activity's
     * permission request.
     */
    private val permissions: ArrayList<String> = ArrayList()

    /**
     * Runs checkCondition again after the permission is granted, so sharing carries on without a
     * second tap.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback =
        object : PermissionUtils.CommonPermissionResultCallback() {
            override fun PermissionGranted(requestCode: Int) {
                checkCondition()
            }
        }

    companion object {
        var context: Context? = null
        var text: String? = null
        var onFullScreenPopupDismiss: OnFullScreenPopupDismiss? = null
        var TAG: String = javaClass.name
        fun newInstance(
            text: String,
            onFullScreenPopupDismiss: OnFullScreenPopupDismiss
        ): FullScreenEmailFragment {
            // Arguments are kept in companion fields, so they are shared by every instance; only
            // the text is in the fragment arguments too, for a fragment the system recreates.
            this.text = text
            this.onFullScreenPopupDismiss = onFullScreenPopupDismiss
            return FullScreenEmailFragment().apply { arguments = Bundle().apply { putString("text", text) } }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The text is kept in the arguments too, so a view the system recreates shows it.
        text = arguments.getString("text")
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog exists by this point, so its window can take the enter and exit animation
        // style.
        val window = dialog!!.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
    }


    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            var deviceWidth: Int
            var deviceHeight: Int
            // getSize is used from HONEYCOMB_MR2 on. Older versions fall back to the display's
            // width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = (activity as MainActivity).windowManager
                    .defaultDisplay

                val size = Point()
                display.getSize(size)
                deviceWidth = size.x
                deviceHeight = size.y

            } else {
                val display = (activity as MainActivity).windowManager
                    .defaultDisplay
                deviceWidth = display.width
                deviceHeight = display.height
            }


            // The margin is converted from dp to pixels and taken once off the width and twice off
            // the height. At 0dp it converts to 0px, so the dialog is laid out at the full display
            // size.
            val margin =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, resources.displayMetrics)
                    .toInt()
            deviceWidth -= margin
            deviceHeight -= margin * 2
            dialog!!.window!!
                .setLayout(deviceWidth, deviceHeight)
        }

    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.bootm_sheet_email_result_popup, container, false)
        // The permissions are added each time the view is created, before any share can be
        // requested.
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        setUpView(view)
        allClickEvents(view)
        return view
    }

    private fun allClickEvents(view: View) {
        view.findViewById<TextView>(R.id.closePopupEmail).setOnClickListener {
            dialog!!.dismiss()
            onFullScreenPopupDismiss?.onPopupDismiss()
        }

        view.findViewById<Button>(R.id.shareEmail).setOnClickListener {
            // The image is captured at tap time, so the view must already be laid out;
            // createBitmap rejects a zero width or height.
            bitmapImage = getBitmapFromView(view.findViewById(R.id.fullScreenBarcodeImageEmail))
            checkCondition()
        }
    }

    private fun getBitmapFromView(v: AppCompatImageView): Bitmap {
        // The bitmap matches the view's current size. The background is drawn first, or plain
        // white when there is none, so transparent parts of the image come out white in the PNG.
        val returnedBitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = v.background
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)

        v.draw(canvas)

        return returnedBitmap
    }

    private fun checkCondition() {
        // Runtime permission checks apply only from Marshmallow. On earlier versions the
        // permissions are granted at install, so the image is shared directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                sendImage()
            } else {

                (context as MainActivity).checkPermissions(
                    permissions,
                    "Image sharing required storage permission",
                    Constants.REQUEST_PERMISSION,
                    permissionResultCallback
                )
            }

        } else {
            sendImage()
        }
    }

    private fun sendImage() {
        try {
            val activity = activity
            // The same file name is reused on every share, so each PNG overwrites the previous
            // one.
            val cachePath = File(activity.externalCacheDir, "abc.png")
            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // of 100 has no effect.
            FileOutputStream(cachePath).use { fileOutputStream ->
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            }

            cachePath.setReadable(true, false)
            val sharingIntent = Intent(Intent.ACTION_SEND)
            // Starting the chooser with FLAG_ACTIVITY_NEW_TASK puts the receiving app in its own
            // task.
            sharingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // FileProvider builds a content URI only when the authority matches a declared
            // provider whose paths cover the external cache directory. Otherwise it throws, and
            // the catch below handles it.
            val attachedUri = FileProvider.getUriForFile(
                ApplicationClass.applicationContext(),
                "com.dalveza.qrcode.provider",
                cachePath
            )
            sharingIntent.putExtra(Intent.EXTRA_STREAM, attachedUri)
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this " + activity.resources
                    .getString(R.string.app_name) + " App: " + "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName
            )
            sharingIntent.type = "image/png"
            startActivity(Intent.createChooser(sharingIntent, "Share image via"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setUpView(view: View) {
        // The barcode encodes the raw text, while the fields below show its parsed values.
        bitmap = Utility.createBarCode(text.toString())
        // text must be a JSON object; a missing email, cc, subject or body key shows as empty.
        jsonObj = JSONObject(text)
        view.findViewById<EditText>(R.id.emailText).setText(jsonObj!!.optString("email"))
        view.findViewById<EditText>(R.id.ccText).setText(jsonObj!!.optString("cc"))
        view.findViewById<EditText>(R.id.subjectText).setText(jsonObj!!.optString("subject"))
        view.findViewById<EditText>(R.id.bodyText).setText(jsonObj!!.optString("body"))
        view.findViewById<AppCompatImageView>(R.id.fullScreenBarcodeImageEmail)
            .setImageBitmap(bitmap)
        // The button always gets the text-format icon and the label "Text", whatever the payload
        // holds.
        setDrawableLeft(
            view.findViewById<Button>(R.id.urlButtonEmail),
            activity.drawable(R.drawable.ic_text_format)
        )
        view.findViewById<Button>(R.id.urlButtonEmail).text = "Text"
    }


    override fun onResume() {
        super.onResume()

        // The listener is set again on every resume and replaces the earlier one. Back is consumed
        // after dismissing and notifying, and any other key returns false so the dialog handles it
        // normally.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                onFullScreenPopupDismiss?.onPopupDismiss()
                return@setOnKeyListener true
            }
            false
        }
    }
}
