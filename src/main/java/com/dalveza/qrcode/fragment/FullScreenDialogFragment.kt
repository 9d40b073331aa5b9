/*
 * Shows a full-screen dialog with a piece of text, a code image built from it, and actions to
 * open, copy or share it. newInstance stores the text and a dismiss listener in shared companion
 * fields. onCreate reads the text back, onCreateView fills the layout and wires the buttons, and
 * onStart sizes the window to the display. Sharing goes through three steps: capture the image
 * view into a bitmap, then checkCondition checks or requests storage permission, then sendImage
 * writes a PNG and opens a chooser. The host activity must be a MainActivity, since onStart and
 * the permission request cast to it.
 */
package com.dalveza.qrcode.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.DialogFragment
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.text.ClipboardManager
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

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
import java.net.URLEncoder
import java.util.ArrayList

class FullScreenDialogFragment : DialogFragment() {

    /**
     * These values live in the companion, so every instance reads whatever was passed to the
     * latest newInstance call; only the text is in the fragment arguments too.
     */
    companion object {
        var text: String? = null
        var onFullScreenPopupDismiss: OnFullScreenPopupDismiss? = null
        var TAG: String = this::class.java.name

        /**
         * Call this instead of the constructor so that the companion fields are set before any
         * instance reads them; a later call replaces the text and listener for every open
         * instance.
         */
        fun newInstance(
            text: String,
            onFullScreenPopupDismiss: OnFullScreenPopupDismiss
        ): FullScreenDialogFragment {
            Companion.text = text
            Companion.onFullScreenPopupDismiss = onFullScreenPopupDismiss
            return FullScreenDialogFragment().apply { arguments = Bundle().apply { putString("text", text) } }
        }

        var context: Context? = null


    }


    /**
     * Holds the code image generated from the text in setUpView; this is the bitmap shown on
     * screen.
     */
    var bitmap: Bitmap? = null
    /**
     * Holds a snapshot of the image view taken when Share is tapped; sendImage writes this one, so
     * it must be set before sendImage runs.
     */
    var bitmapImage: Bitmap? = null


    private val permissions = ArrayList<String>()
    /**
     * Runs after MainActivity reports a granted request and calls checkCondition again, which
     * re-checks both permissions before sending.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback =
        object : PermissionUtils.CommonPermissionResultCallback() {
            override fun PermissionGranted(request_code: Int) {
                checkCondition()

            }

        }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The text is kept in the arguments too, so a view the system recreates shows it.
        text = arguments.getString("text")
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)

    }

    @SuppressLint("WrongConstant")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog and its window exist only after onCreateDialog, so the animation is set here
        // rather than in onCreate.
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {

            val x: Int
            val y: Int
            // From HONEYCOMB_MR2 on, getSize fills a Point; older levels read the deprecated width
            // and height of the display.
            if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                x = size.x
                y = size.y
            } else {
                val display = (activity as MainActivity).windowManager.defaultDisplay
                x = display.width
                y = display.height
            }
            // 0 dp converts to 0 px, so the dialog fills the whole display, for example
            // setLayout(1080, 1920) on a 1080x1920 screen.
            val margin =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0f, resources.displayMetrics
                ).toInt()
            dialog!!.window!!.setLayout(x - margin, y - (margin * 2))

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root: View = inflater.inflate(R.layout.bootm_sheet_result_popup, container, false)
        // checkCondition checks these two permissions and passes this list to the request.
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        setUpView(root)
        allClickEvents(root)

        return root

    }

    private fun allClickEvents(root: View) {
        root.findViewById<View>(R.id.closePopup).setOnClickListener {
            dialog!!.dismiss()
            // The listener is told after dismissal, and is skipped if none was given.
            onFullScreenPopupDismiss?.onPopupDismiss()

        }
        root.findViewById<View>(R.id.openInBrowser).setOnClickListener {
            // A valid URL is opened directly, with only its scheme lowercased. Any other text is
            // lowercased, URL-encoded and sent as a search query.
            if (URLUtil.isValidUrl(text)) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(text).normalizeScheme()
                startActivity(intent)
            } else {
                // For example, "Hello World" becomes "hello+world", because URLEncoder turns a
                // space into "+".
                val uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(text!!.toLowerCase(), "UTF-8"))

                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }



        }
        root.findViewById<View>(R.id.copy).setOnClickListener {
            // Empty text copies nothing and shows no toast.
            if (text!!.isNotEmpty()) {
                // Before HONEYCOMB only the older text clipboard exists; it takes a plain string
                // and no toast is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                    val clipboard: ClipboardManager =
                        ApplicationClass.applicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = text

                } else {

                    val clipboard: android.content.ClipboardManager =
                        ApplicationClass.applicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    // The label "Copied text" is only a description of the clip; the text itself
                    // is what is pasted.
                    val clip = ClipData.newPlainText("Copied text", text)
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(activity!!, "Your text is copied", Toast.LENGTH_SHORT)
                        .show()
                }
            }

        }
        root.findViewById<View>(R.id.share).setOnClickListener {
            // The snapshot is taken at tap time, so it matches the image the user currently sees,
            // at the view's current size.
            bitmapImage = getBitmapFromView(root.findViewById(R.id.fullScreenBarcodeImage))

            checkCondition();

        }

    }

    /**
     * Renders the view into a new bitmap of the view's current width and height, for example 600
     * by 600 pixels giving 600 × 600 × 4 = 1,440,000 bytes in ARGB_8888. Bitmap.createBitmap
     * throws if either size is zero, so the view must already be laid out.
     */
    private fun getBitmapFromView(image: AppCompatImageView): Bitmap? {
        val b = Bitmap.createBitmap(
            image.width,
            image.height,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(b)
        val bgDrawable = image.background
        // Without a background, white is painted first, so transparent areas of the image come out
        // white in the PNG instead of clear.
        if (bgDrawable != null) bgDrawable.draw(c) else c.drawColor(Color.WHITE)
        image.draw(c)
        return b
    }

    private fun setUpView(root: View) {
        // The same text decides both the code content and the URL-or-text branch below.
        bitmap = Utility.createBarCode(text.toString())
        // Both branches fill the text box and the image the same way; they differ only in the
        // title, button label and button icon.
        if (URLUtil.isValidUrl(text)) {
            val userTextTitle = root.findViewById<TextView>(R.id.userTextTitle)
            userTextTitle.text = "Url"
            val userText: EditText = root.findViewById(R.id.userText)
            userText.text = Editable.Factory.getInstance().newEditable(text!!)
            root.findViewById<Button>(R.id.urlButton).text = "Url"
            root.findViewById<Button>(R.id.urlButton)
                .setDrawableLeft(activity!!.drawable(R.drawable.ic_link))

            root.findViewById<AppCompatImageView>(R.id.fullScreenBarcodeImage)
                .setImageBitmap(bitmap)
        } else {
            val userText: EditText = root.findViewById(R.id.userText)
            userText.text = Editable.Factory.getInstance().newEditable(text!!)
            val userTextTitle = root.findViewById<TextView>(R.id.userTextTitle)
            userTextTitle.text = "Text"
            root.findViewById<Button>(R.id.urlButton).text = "Text"
            root.findViewById<Button>(R.id.urlButton)
                .setDrawableLeft(activity!!.drawable(R.drawable.ic_text_format))
            root.findViewById<AppCompatImageView>(R.id.fullScreenBarcodeImage)
                .setImageBitmap(bitmap)
        }

    }


    override fun onResume() {
        super.onResume()
        // Back key closes the popup and notifies the listener
        dialog!!.setOnKeyListener { dialogInterface, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss()
                onFullScreenPopupDismiss?.onPopupDismiss()
                return@setOnKeyListener true
            } else
                return@setOnKeyListener false
        }
    }

    /**
     * From API level M on, both storage permissions must be granted at run time before sendImage
     * runs. If either is missing, MainActivity is asked to request them, and
     * permissionResultCallback calls back here on success. Below M the permissions come with
     * install, so the image is sent directly.
     */
    fun checkCondition() {
    if (SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            sendImage()

        } else {
            (context as MainActivity).checkPermissions(
                permissions,
                "Image sharing required storage permission",
                Constants.REQUEST_PERMISSION, permissionResultCallback
            )
        }
    } else {
        sendImage()
    }
}


    private fun sendImage() {
        try {
            // The file name is fixed, so each share overwrites the previous image in the external
            // cache directory.
            val path =
                File(activity!!.externalCacheDir, "abc.png")
            // use closes the stream even when compress throws. PNG is lossless, so the quality
            // value of 100 has no effect on the output.
            FileOutputStream(path).use { stream ->
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush()
            }
            // The file is made readable by all apps in addition to being granted through the
            // content URI below.
            path.setReadable(true, false);
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // FileProvider builds a content URI only if this authority matches a provider declared
            // for the app and the file lies in one of its configured paths; otherwise it throws,
            // and the catch below drops the share.
            shareIntent.putExtra(
                Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    ApplicationClass.applicationContext(),"com.dalveza.qrcode.provider",
                    path
                )
            )
            // Besides the image, the chooser's target receives a text line with the app name and a
            // store link built from the package name.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this "+activity!!.resources.getString(
                    R.string.app_name
                )+" App: https://play.google.com/store/apps/details?id="+
                        activity!!.applicationContext.packageName
            )
            // The MIME type limits the chooser to apps that accept PNG images.
            shareIntent.type = "image/png";
            startActivity(Intent.createChooser(shareIntent, "Share image via"));

        } catch (e: Exception) {
            // Any failure, such as a null snapshot, a write error or a URI error, is only printed,
            // so the user sees no chooser and no message.
            e.printStackTrace()
        }
    }


}
