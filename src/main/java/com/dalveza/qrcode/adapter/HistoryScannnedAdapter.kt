/*
 * Lists saved scan entries in a RecyclerView, picking an icon and heading for each entry type, and
 * lets the user open, share or delete each entry. Tapping a row rebuilds the code content from the
 * entry's fields and shows it in a full-screen dialog fragment; card, email and message entries
 * are turned into JSON strings by Utility first. Sharing runs shareImage, which renders the code
 * into the bitmap fields, then checkCondition, which either calls sendImage at once or asks
 * MainActivity for storage permission and resumes through permissionResultCallback. sendImage
 * reads bitmapImage, so it must only run after shareImage has set it. Deleting removes the entry
 * from the Realm store with a type-specific call, then from arrayList.
 */
package com.dalveza.qrcode.adapter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.application.ApplicationClass
import com.dalveza.qrcode.fragment.FullScreenCardDialogFragment
import com.dalveza.qrcode.fragment.FullScreenDialogFragment
import com.dalveza.qrcode.fragment.FullScreenEmailFragment
import com.dalveza.qrcode.fragment.FullScreenMessageDialogFragment
import com.dalveza.qrcode.fragment.HistoryFragment
import com.dalveza.qrcode.interfaces.OnFullScreenPopupDismiss
import com.dalveza.qrcode.models.CommonResultModel
import com.dalveza.qrcode.realamdatabase.RealamDatabase
import com.dalveza.qrcode.utils.Constants
import com.dalveza.qrcode.utils.MyCanvas
import com.dalveza.qrcode.utils.Utility
import com.racestake.utils.PermissionUtils

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

/**
 * arrayList is the caller's list object and is changed in place on delete, so the caller sees
 * entries disappear too. context is cast to MainActivity in checkCondition, so it must be a
 * MainActivity.
 */
class HistoryScannnedAdapter(
    var context: Context,
    var arrayList: ArrayList<CommonResultModel>,
    var mainActivity: MainActivity,
    var historyFragment: HistoryFragment
) : RecyclerView.Adapter<HistoryScannnedAdapter.MyViewHolder>() {

    /**
     * bitmap holds the raw code image from Utility.createBarCode, and bitmapImage holds the 500 by
     * 500 rendering that sendImage writes out. Every share overwrites both, so only the latest
     * share's image is kept.
     */
    var bitmap: Bitmap? = null
    var bitmapImage: Bitmap? = null

    /**
     * Refilled with the two storage permissions on each share action, before checkCondition may
     * request them. It is cleared first so that repeated shares do not pile up duplicate entries.
     */
    private val permissions = ArrayList<String>()

    /**
     * Looks up the row's views once per inflated my_code_list_items row, so rebinding does not
     * search the view tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView = itemView.findViewById<CardView>(R.id.card_view_items)
        var imageIcon = itemView.findViewById<AppCompatImageView>(R.id.my_code_image_icon)
        var headingText = itemView.findViewById<TextView>(R.id.text_heading)
        var textType = itemView.findViewById<TextView>(R.id.text_type)
        var optionImage = itemView.findViewById<LinearLayout>(R.id.my_code_image_option_icon)
    }


    /**
     * Passed to MainActivity.checkPermissions. Once the permission is granted it reruns
     * checkCondition, which checks both permissions again and then sends the bitmapImage left by
     * the last shareImage call.
     */
    var permissionResultCallback: PermissionUtils.CommonPermissionResultCallback =
        object : PermissionUtils.CommonPermissionResultCallback() {
            override fun PermissionGranted(request_code: Int) {
                checkCondition()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.my_code_list_items,
            parent,
            false
        )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The count reads arrayList directly, so a removal in deleteDataFromRealm has already
        // changed it by the time notifyDataSetChanged runs.
        return arrayList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The type string picks the icon and the heading source. Card rows show both names, email
        // rows show the address, and every other type shows text. An entry whose type matches none
        // of the six branches sets no views here.
        when (arrayList?.get(position)?.type) {
            "url" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_link_green)
                holder.textType.text = arrayList?.get(position)?.type
                holder.headingText.text = arrayList?.get(position)?.text
            }
            "card" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_my_card)
                holder.textType.text = arrayList?.get(position)?.type
                // For example, "Ann" and "Lee" become "Ann  Lee" with two spaces between them.
                // Because Kotlin's plus on a nullable string yields "null", a missing name shows
                // up as that word.
                holder.headingText.text =
                    arrayList?.get(position)?.first_name + "  " + arrayList?.get(position)?.last_name
            }
            "text" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_text_green)
                holder.textType.text = arrayList?.get(position)?.type
                holder.headingText.text = arrayList?.get(position)?.text
            }
            "email" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_email)
                holder.textType.text = arrayList?.get(position)?.type
                holder.headingText.text = arrayList?.get(position)?.email
            }
            "phone" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_local_phone)
                holder.textType.text = arrayList?.get(position)?.type
                holder.headingText.text = arrayList?.get(position)?.text
            }
            "message" -> {
                holder.imageIcon.setImageResource(R.drawable.ic_message)
                holder.textType.text = arrayList?.get(position)?.type
                holder.headingText.text = arrayList?.get(position)?.text
            }
        }

        // The position captured at bind time is what the menu actions later use to index
        // arrayList.
        holder.optionImage.setOnClickListener {
            showPopupMenu(holder.optionImage, position)
        }

        // A tap opens a full-screen view of the entry's code content. Every dismiss callback is
        // empty, so closing the dialog triggers nothing in this adapter.
        holder.cardView.setOnClickListener {
            when (arrayList?.get(position)?.type) {
                "url" -> {
                    val fragment =
                        FullScreenDialogFragment.newInstance(arrayList?.get(position)?.text!!,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    // The dialog is shown through the activity's framework fragmentManager, under
                    // the fragment's TAG.
                    fragment.show(mainActivity.fragmentManager, FullScreenDialogFragment.TAG)
                }
                "card" -> {
                    // All nine card fields are force-unwrapped, so a card entry with any null
                    // field throws NullPointerException here, before any dialog appears.
                    val cardJSon = Utility.createMyCardJson(
                        arrayList?.get(position)?.first_name!!,
                        arrayList?.get(position)?.last_name!!,
                        arrayList?.get(position)?.phone!!,
                        arrayList?.get(position)?.email!!,
                        arrayList?.get(position)?.url!!,
                        arrayList?.get(position)?.note!!,
                        arrayList?.get(position)?.birthday!!,
                        arrayList?.get(position)?.nick_name!!,
                        arrayList?.get(position)?.address!!
                    )

                    val barCodeText: String = cardJSon.toString()
                    val fragment =
                        FullScreenCardDialogFragment.newInstance(barCodeText,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    fragment.show(mainActivity.fragmentManager, FullScreenCardDialogFragment.TAG)
                }
                "text" -> {
                    val fragment =
                        FullScreenDialogFragment.newInstance(arrayList?.get(position)?.text!!,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    fragment.show(mainActivity.fragmentManager, FullScreenDialogFragment.TAG)
                }
                "email" -> {
                    // The email JSON is built from the address, cc, subject and body. A null in
                    // any of them throws before the dialog is shown.
                    val emailJSon = Utility.createEmailJSon(arrayList?.get(position)?.email!!,arrayList?.get(position)?.emailcc!!,
                        arrayList?.get(position)?.emailsubject!!,arrayList?.get(position)?.emailbody!!)
                    val barCodeText: String = emailJSon.toString()
                    val fragment =
                        FullScreenEmailFragment.newInstance(barCodeText,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    fragment.show(mainActivity.fragmentManager, FullScreenEmailFragment.TAG)
                }
                "phone" -> {
                    val fragment =
                        FullScreenDialogFragment.newInstance(arrayList?.get(position)?.text!!,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    fragment.show(mainActivity.fragmentManager, FullScreenDialogFragment.TAG)
                }
                "message" -> {
                    // The message JSON is built from the message text and the number, and both
                    // must be non-null.
                    val messageJSon = Utility.createMessageJSon(arrayList?.get(position)?.text!!,arrayList?.get(position)?.number!!)
                    val barCodeText: String = messageJSon.toString()

                    val fragment =
                        FullScreenMessageDialogFragment.newInstance(barCodeText,
                            object : OnFullScreenPopupDismiss {

                                override fun onPopupDismiss() {

                                }

                            })
                    fragment.show(mainActivity.fragmentManager, FullScreenDialogFragment.TAG)
                }
            }
        }
    }

    /**
     * The popup is anchored to the row's option view and filled from popup_history. The listener
     * returns true for the two items it handles and false for any other item.
     */
    private fun showPopupMenu(view: View, position: Int) {
        val popup = PopupMenu(mainActivity, view)
        popup.menuInflater.inflate(R.menu.popup_history, popup.menu)

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.popup_delete -> {
                    deleteDataFromRealm(position)
                    true
                }
                R.id.popup_share -> {
                    // The permissions must be set here, because checkCondition passes this list to
                    // the permission request if storage access is missing.
                    permissions.clear()
                    permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    shareImage(position)
                    true
                }
                else -> false
            }
        }
        popup.show()
    }


    /**
     * Builds the same content string that the tap handler shows, so the shared image encodes
     * exactly what the dialog displays. It then renders that content with getBitmapFromView and
     * hands off to checkCondition. An unknown type does nothing, so no share happens.
     */
    private fun shareImage(position: Int) {
        when (arrayList?.get(position)?.type) {
            "url" -> {
                bitmap = Utility.createBarCode(arrayList?.get(position)?.text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "card" -> {
                val cardJSon = Utility.createMyCardJson(
                    arrayList?.get(position)?.first_name!!,
                    arrayList?.get(position)?.last_name!!,
                    arrayList?.get(position)?.phone!!,
                    arrayList?.get(position)?.email!!,
                    arrayList?.get(position)?.url!!,
                    arrayList?.get(position)?.note!!,
                    arrayList?.get(position)?.birthday!!,
                    arrayList?.get(position)?.nick_name!!,
                    arrayList?.get(position)?.address!!
                )

                val barCodeText: String = cardJSon.toString()
                bitmap = Utility.createBarCode(barCodeText)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "text" -> {
                bitmap = Utility.createBarCode(arrayList?.get(position)?.text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "email" -> {
                val emailJSon = Utility.createEmailJSon(arrayList?.get(position)?.email!!,arrayList?.get(position)?.emailcc!!,
                    arrayList?.get(position)?.emailsubject!!,arrayList?.get(position)?.emailbody!!)
                val barCodeText: String = emailJSon.toString()
                bitmap = Utility.createBarCode(barCodeText)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "phone" -> {
                bitmap = Utility.createBarCode(arrayList?.get(position)?.text!!)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
            "message" -> {
                val messageJSon = Utility.createMessageJSon(arrayList?.get(position)?.text!!,arrayList?.get(position)?.number!!)
                val barCodeText: String = messageJSon.toString()
                bitmap = Utility.createBarCode(barCodeText)
                bitmapImage = getBitmapFromView(bitmap)
                checkCondition()
            }
        }
    }

    /**
     * Wraps the given bitmap in a MyCanvas view and draws that view onto a new 500 by 500
     * ARGB_8888 bitmap. The output size is therefore fixed, whatever the size of the input image.
     */
    private fun getBitmapFromView(it: Bitmap?): Bitmap {
        val view =
            MyCanvas(ApplicationClass.applicationContext(), it)
        val returnedBitmap: Bitmap =
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(returnedBitmap))
        return returnedBitmap
    }

    /**
     * Runtime permission checks run only on API 23 (M) and above; older versions send straight
     * away. Both read and write storage must be granted. If either is missing, MainActivity is
     * asked with REQUEST_PERMISSION and the callback, which later calls this method again.
     */
    private fun checkCondition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this.context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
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
            // The image is written to externalCacheDir under one fixed file name, so each share
            // overwrites the previous image.
            val file =
                File(mainActivity.externalCacheDir, "abc" + ".png")
            // use closes the stream even if compress throws. PNG is lossless, so the quality
            // argument of 100 does not change the output. bitmapImage!! throws if no share has
            // rendered an image, and the catch below takes that exception.
            FileOutputStream(file).use { fOut ->
                bitmapImage!!.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.flush()
            }
            file.setReadable(true, false)
            val intent = Intent(Intent.ACTION_SEND)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    ApplicationClass.applicationContext(),
                    "com.dalveza.qrcode.provider",
                    file
                )
            )


            // Adds a text line with the app name and a store link built from the package name,
            // next to the image.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this " + mainActivity.resources.getString(R.string.app_name) + " App: https://play.google.com/store/apps/details?id=" + mainActivity.applicationContext.packageName
            )
            // The chooser lets the user pick the receiving app; the MIME type limits the choices
            // to apps that accept PNG images.
            intent.type = "image/png"
            mainActivity.startActivity(Intent.createChooser(intent, "Share image via"))
        } catch (e: Exception) {
            // Any failure, whether a missing bitmap, an IO error or a provider lookup, is only
            // printed, and the user gets no feedback.
            e.printStackTrace()
        }

    }

    /**
     * url, text and phone entries all go through removeScannedTextData, while card, email and
     * message entries each have their own removal call; the id is passed as a string. The database
     * row goes first, then the list item. An unknown type removes nothing.
     */
    private fun deleteDataFromRealm(position: Int) {
        when (arrayList?.get(position)?.type) {
            "url" -> {
                RealamDatabase.getInstance()
                    .removeScannedTextData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                // notifyDataSetChanged rebinds every row, so click listeners capture the shifted
                // positions after the removal.
                notifyDataSetChanged()
            }
            "card" -> {
                RealamDatabase.getInstance()
                    .removeScannedCardData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                notifyDataSetChanged()
            }
            "text" -> {
                RealamDatabase.getInstance()
                    .removeScannedTextData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                notifyDataSetChanged()
            }
            "email" -> {
                RealamDatabase.getInstance()
                    .removeScannedEmailData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                notifyDataSetChanged()
            }
            "phone" -> {
                RealamDatabase.getInstance()
                    .removeScannedTextData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                notifyDataSetChanged()
            }
            "message" -> {
                RealamDatabase.getInstance()
                    .removeScannedMessageData(arrayList!![position].id.toString())
                arrayList!!.removeAt(position)
                notifyDataSetChanged()
            }
        }
    }
}
