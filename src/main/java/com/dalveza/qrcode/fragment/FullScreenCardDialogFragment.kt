/*
 * Shows a full-screen dialog with contact-card fields read from a JSON string and a barcode built
 * from that same string, and lets the user close it or share the barcode as a PNG. newInstance
 * stores the text and a dismiss listener in companion fields, and puts the text in the arguments.
 * onCreate reads the text back, onCreateView fills the view and wires the buttons, and onStart
 * sizes the window to the display. Sharing snapshots the barcode view into bitmapImage, passes a
 * storage-permission check, then writes a cached file and opens a share chooser. Closing by button
 * or back key notifies the shared listener.
 */
package com.dalveza.qrcode.fragment

import android.Manifest
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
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
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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

class FullScreenCardDialogFragment : DialogFragment() {
    /**
     * Filled in onCreateView and handed to MainActivity when storage permissions must be
     * requested.
     */
    private val permissions = ArrayList<String>()
    /**
     * Snapshot of the barcode view, set by the share button just before checkCondition; sendImage
     * needs it to be non-null.
     */
    var bitmapImage: Bitmap? = null
    var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The text is kept in the arguments too, so a view the system recreates shows it.
        text = arguments.getString("text")
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window only exists after the dialog is created, so the animation style is set here
        // rather than in onCreate.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val x: Int
            val y: Int
            // Both branches read the default display size in pixels; the else branch covers
            // releases before Point-based getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                x = size.x
                y = size.y
            } else {
                val d = (activity as MainActivity).windowManager.defaultDisplay
                x = d.width
                y = d.height
            }
            // A margin of 0 dp converts to 0 px, so on a 1080x1920 display the window is set to
            // exactly 1080x1920.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
            val screenWidth = x - padding
            val screenHeight = y - padding * 2
            dialog!!.window!!.setLayout(screenWidth, screenHeight)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bottom_sheet_my_card_layout, container, false)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpView(view)
        allClickEvents(view)
        return view
    }

    private fun allClickEvents(view: View) {
        view.findViewById<TextView>(R.id.my_card_closePopup).setOnClickListener {
            dialog!!.dismiss()
            onFullScreenPopupDismiss?.onPopupDismiss()
        }
        view.findViewById<Button>(R.id.my_card_share).setOnClickListener {
            // The snapshot is taken on each tap, so it reflects the barcode as currently drawn.
            bitmapImage = getBitmapFromView(view.findViewById(R.id.my_card_fullScreenBarcodeImage))
            checkCondition()
        }
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap throws for a width or height
     * of 0.
     */
    private fun getBitmapFromView(fullScreenBarcodeImage: AppCompatImageView): Bitmap? {
        //Define a bitmap with the same size as the view
        val returnedBitmap: Bitmap = Bitmap.createBitmap(fullScreenBarcodeImage.width, fullScreenBarcodeImage.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas: Canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable: Drawable? = fullScreenBarcodeImage.background
        if (bgDrawable != null)
        //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        else
        //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        // draw the view on the canvas
        fullScreenBarcodeImage.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    /**
     * On Android M and later, both READ and WRITE storage must be granted before sending.
     * Otherwise MainActivity is asked to request them, and permissionResultCallback reruns this
     * check. Earlier releases grant permissions at install, so they send at once.
     */
    private fun checkCondition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    sendImage()
                    return
                }
            }
            (context as MainActivity).checkPermissions(permissions, "Image sharing required storage permission", Constants.REQUEST_PERMISSION, permissionResultCallback)
        } else {
            // Before M, storage permissions come from the manifest at install time, so no runtime
            // check is needed.
            sendImage()
        }
    }

    private fun sendImage() {
        try {
            // The same file name is reused, so each share overwrites the previous image in the
            // external cache.
            val file = File(activity!!.externalCacheDir, "abc.png")
            // PNG is lossless, so the quality value of 100 is ignored by compress; use closes the
            // stream even if writing fails.
            FileOutputStream(file).use { out ->
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            file.setReadable(true, false)

            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The authority string must match a FileProvider declared in the manifest; otherwise
            // getUriForFile throws and the catch below swallows it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ApplicationClass.applicationContext(), "com.dalveza.qrcode.provider", file))
            intent.putExtra(Intent.EXTRA_TEXT, "Try this ${activity!!.resources.getString(R.string.app_name)} App: https://play.google.com/store/apps/details?id=${activity!!.applicationContext.packageName}")
            intent.type = "image/png"
            startActivity(Intent.createChooser(intent, "Share image via"))
        } catch (e: Exception) {
            // Any failure only prints a trace, so the user sees no chooser and no error message.
            e.printStackTrace()
        }
    }

    private fun setUpView(view: View) {
        // The same raw text feeds both the barcode and the JSON parse below.
        bitmap = Utility.createBarCode(text.toString())
        // JSONObject throws if the text is not a JSON object, which makes view creation fail.
        val jsonObject = JSONObject(text)
        // optString returns an empty string for a missing key, so absent fields show blank. Keys
        // are matched case-sensitively, exactly as written, for example "email" next to "Phone".
        view.findViewById<TextView>(R.id.may_card_first_name_data).text = jsonObject.optString("First Name")
        view.findViewById<TextView>(R.id.may_card_last_name_data).text = jsonObject.optString("Last Name")
        view.findViewById<TextView>(R.id.may_card_phone_number_data).text = jsonObject.optString("Phone")
        view.findViewById<TextView>(R.id.may_card_email_data).text = jsonObject.optString("email")
        view.findViewById<TextView>(R.id.may_card_url_data).text = jsonObject.optString("Url")
        view.findViewById<TextView>(R.id.may_card_note_data).text = jsonObject.optString("Note")
        view.findViewById<TextView>(R.id.may_card_birthday_data).text = jsonObject.optString("Birthday")
        view.findViewById<TextView>(R.id.may_card_nick_name_data).text = jsonObject.optString("Nickname")
        view.findViewById<TextView>(R.id.may_card_address_data).text = jsonObject.optString("Address")
        view.findViewById<AppCompatImageView>(R.id.my_card_fullScreenBarcodeImage).setImageBitmap(bitmap)
        val urlButton = view.findViewById<Button>(R.id.my_card_urlButton)
        urlButton.setDrawableLeft(drawable(activity!!, R.drawable.ic_text_format))
        urlButton.text = "Text"
    }

    override fun onResume() {
        super.onResume()
        // The listener is set on every resume and replaces any earlier one on the dialog.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                onFullScreenPopupDismiss?.onPopupDismiss()
                // Returning true marks the back key as handled, so the dialog's default cancel
                // does not also run; other keys return false and pass through.
                return@OnKeyListener true
            }
            false
        })
    }
    companion object {
        /**
         * These fields belong to the class, not to an instance, so a later newInstance call
         * replaces the text and listener seen by any existing dialog. Only the text is restored
         * from the arguments.
         */
        var text: String? = null
        var onFullScreenPopupDismiss: OnFullScreenPopupDismiss? = null
        fun newInstance(text: String, onFullScreenPopupDismiss: OnFullScreenPopupDismiss): FullScreenCardDialogFragment {
            Companion.text = text
            Companion.onFullScreenPopupDismiss = onFullScreenPopupDismiss
            return FullScreenCardDialogFragment().apply { arguments = Bundle().apply { putString("text", text) } }
        }
        /**
         * Inside the companion, javaClass is the companion's own class, so this name ends in
         * $Companion.
         */
        var TAG: String = javaClass.name!!
        var context: Context? = null
    }
    /**
     * Called by the permission flow in MainActivity on grant. It rechecks both permissions instead
     * of sending directly, so one grant alone does not send.
     */
    var  permissionResultCallback: PermissionUtils.CommonPermissionResultCallback = object : PermissionUtils.CommonPermissionResultCallback() {
        override fun PermissionGranted(request_code: Int) {
            checkCondition()
        }
    }
}
