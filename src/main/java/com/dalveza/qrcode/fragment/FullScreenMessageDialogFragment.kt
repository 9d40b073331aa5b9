/*
 * Shows a full-screen dialog that turns a JSON text into a barcode image, fills a phone field and
 * a message field from that JSON, and lets the user share the barcode as a PNG. newInstance stores
 * the text and a dismiss callback in the companion and in the arguments. onCreate reads the text
 * back, onCreateView parses it and wires the buttons, and onStart stretches the window to the
 * display. Sharing copies the barcode view into bitmapImage and checks storage permissions on
 * Android M and later, then writes a file to the external cache and opens a share chooser. Closing
 * by button or by back key dismisses the dialog first and then calls the shared callback.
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
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.drawable
import com.dalveza.qrcode.utils.setDrawableLeft
import com.dalveza.qrcode.utils.Utility
import com.racestake.utils.PermissionUtils

import java.io.File
import java.io.FileOutputStream

import org.json.JSONObject

/**
 * Must be created through newInstance, because onCreate reads the "text" argument and setUpView
 * parses it.
 */
class FullScreenMessageDialogFragment : DialogFragment() {

    /**
     * Filled with the two storage permissions in onCreateView and handed to the activity when
     * sharing needs a permission request.
     */
    private val permissions = ArrayList<String>()
    /**
     * Parsed from text in setUpView, and read there for the phone, the message and the URL check.
     */
    var jsonObj: JSONObject? = null
    /**
     * The barcode built from the raw text and shown in the image view.
     */
    var bitmap: Bitmap? = null
    /**
     * A copy of the image view as currently drawn, taken on each share click; sendImage
     * dereferences it with !!, so every path into sendImage goes through the share button first.
     */
    var bitmapImage: Bitmap? = null


    companion object {
        var TAG: String = this::class.java.name
        var text: String? = null
        var context: Context? = null
        var onFullScreenPopupDismiss: OnFullScreenPopupDismiss? = null

        /**
         * Text and callback are kept in the companion, so every instance shares them and the
         * latest call wins; only the text is in the fragment arguments too.
         */
        fun newInstance(
            text: String,
            onFullScreenPopupDismiss: OnFullScreenPopupDismiss
        ): FullScreenMessageDialogFragment {

            this.text = text
            this.onFullScreenPopupDismiss = onFullScreenPopupDismiss
            return FullScreenMessageDialogFragment().apply { arguments = Bundle().apply { putString("text", text) } }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The text is kept in the arguments too, so a view the system recreates shows it.
        text = arguments.getString("text")
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.FullScreenDialogStyle
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists, so dialog and its window are non-null here; the animation
        // style applies when the window is shown and hidden.
        dialog!!.window!!.attributes.windowAnimations =  R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val displayWidth: Int
            val displayHeight: Int
            // getSize is used from API 13; older releases fall back to the display's width and
            // height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val windowManager = (activity as MainActivity).windowManager
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                displayWidth = size.x
                displayHeight = size.y
            } else {
                val windowManager = (activity as MainActivity).windowManager
                val display = windowManager.defaultDisplay
                displayWidth = display.width
                displayHeight = display.height
            }

            val dm = resources.displayMetrics
            // A margin of 0 dp converts to 0 px, so on a 1080x1920 display the window is set to
            // 1080x1920. A margin of m px would take m off the width and 2m off the height.
            val margin =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm).toInt()

            val rw = displayWidth - margin
            val rh = displayHeight - margin * 2

            dialog!!.window!!.setLayout(rw, rh)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Order matters: setUpView fills the views before allClickEvents attaches handlers that
        // read them.
        val view = inflater.inflate(R.layout.bootm_sheet_message_result_popup, container, false)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpView(view)
        allClickEvents(view)

        return view
    }

    private fun allClickEvents(view: View) {
        val closePopupMessage = view.findViewById<TextView>(R.id.closePopupMessage)
        closePopupMessage.setOnClickListener {
            // Dismisses first and then notifies the callback, which is the same order as the
            // back-key path in onResume.
            dialog!!.dismiss()
            onFullScreenPopupDismiss?.onPopupDismiss()
        }
        val shareMessage = view.findViewById<Button>(R.id.shareMessage)
        shareMessage.setOnClickListener {
            // The copy is taken at click time, so it matches what is on screen. It is stored
            // before checkCondition, which may wait for a permission result before sending.
            bitmapImage = getBitmapFromView(view.findViewById(R.id.fullScreenMessageBarcodeImage))
            checkCondition()
        }


    }

    /**
     * Needs a laid-out view, since Bitmap.createBitmap rejects a width or height of 0. The white
     * fill gives transparent areas of the barcode a solid backdrop in the PNG.
     */
    private fun getBitmapFromView(fullScreenBarcodeImage: AppCompatImageView): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap: Bitmap = Bitmap.createBitmap(
            fullScreenBarcodeImage.getWidth(),
            fullScreenBarcodeImage.getHeight(),
            Bitmap.Config.ARGB_8888
        )
        //Bind a canvas to it
        val canvas: Canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable: Drawable? = fullScreenBarcodeImage.getBackground()
        if (bgDrawable != null) //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        else  //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        // draw the view on the canvas
        fullScreenBarcodeImage.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }


    private fun setUpView(view: View) {
        // text must be a JSON object; a missing "Phone" or "SingleText" shows as empty.
        bitmap = Utility.createBarCode(text.toString())
        jsonObj = JSONObject(text)
        Log.e("Tag", jsonObj.toString())
        val phoneText = view.findViewById<EditText>(R.id.phoneText)
        phoneText.setText(jsonObj!!.optString("Phone"))
        val messageText = view.findViewById<EditText>(R.id.messageText)
        messageText.setText(jsonObj!!.optString("SingleText"))

        val fullScreenMessageBarcodeImage =
            view.findViewById<AppCompatImageView>(R.id.fullScreenMessageBarcodeImage)
        fullScreenMessageBarcodeImage.setImageBitmap(bitmap)
        // The label and icon follow the SingleText value. A valid web address shows the link icon
        // and "Url", while a value such as "hello" shows the text icon and "Text".
        if (URLUtil.isValidUrl(jsonObj!!.optString("SingleText"))) {
            view.findViewById<TextView>(R.id.urlButtonMessage)
                .setDrawableLeft(drawable(activity!!, R.drawable.ic_link))
            view.findViewById<Button>(R.id.urlButtonMessage).text = "Url"
        } else {
            view.findViewById<TextView>(R.id.urlButtonMessage)
                .setDrawableLeft(drawable(activity!!, R.drawable.ic_text_format))
            view.findViewById<Button>(R.id.urlButtonMessage).text = "Text"
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered on each resume, which replaces any earlier listener. Only the back key is
        // consumed, and other keys return false so default handling runs.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                onFullScreenPopupDismiss?.onPopupDismiss()
                true
            } else false
        }
    }

    /**
     * After the activity reports a grant, it re-runs checkCondition, which now finds both
     * permissions granted and sends the stored bitmapImage.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback =
        object :   PermissionUtils.CommonPermissionResultCallback() {
            override fun PermissionGranted(request_code: Int) {
                checkCondition()
            }
        }

    fun checkCondition() {

        // From Android M on, both read and write storage must be granted at runtime before the
        // file is written. Older releases grant them at install, so the image is sent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context!!,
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
            // Uses a fixed name, so each share overwrites the previous file in the external cache.
            val cachePath: File = File(activity!!.externalCacheDir, "abc.png")
            // use closes the stream even if compress throws. PNG is lossless, so the quality value
            // 100 has no effect.
            FileOutputStream(cachePath).use { stream ->
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
            }
            cachePath.setReadable(true, false)

            val intent = Intent(Intent.ACTION_SEND)


            // Needed when the fragment's context is not an activity; here it starts the chooser as
            // a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Putting uri of image to be shared
            val contentUri = FileProvider.getUriForFile(
                ApplicationClass.applicationContext(),
                "com.dalveza.qrcode.provider",
                cachePath
            )

            intent.putExtra(
                Intent.EXTRA_STREAM, contentUri
            )

            // Adding text to share
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this ${activity!!.resources.getString(R.string.app_name)} App:" + " https://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName
            )

            // Setting type to image
            intent.type = "image/png"
            // Calling startActivity() to share
            startActivity(
                Intent.createChooser(
                    intent,
                    "Share image via"
                )
            )
        } catch (e: Exception) {
            // Any failure in writing, URI lookup or starting the chooser is only logged, and the
            // dialog stays open with no share shown.
            e.printStackTrace()
        }
    }


}
