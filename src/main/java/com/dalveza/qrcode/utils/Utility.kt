/*
 * Groups app-wide Android helpers in one singleton: bottom-bar setup and page switching for
 * MainActivity, keyboard hiding, message and progress dialogs, a connectivity check, QR bitmap
 * generation with ZXing, JSON payload builders, image sharing through a FileProvider, random
 * values, toasts and vibration. The only shared state is mDialog, which showLoder fills and
 * dissmissLoder reads. A bitmap from createBarCode can go to shareAnImage, which writes it to a
 * file through getLocalBitmapUri and wraps the resulting Uri in a send intent.
 */
package com.dalveza.qrcode.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Vibrator
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.dalveza.qrcode.R
import com.dalveza.qrcode.activity.MainActivity
import com.dalveza.qrcode.application.ApplicationClass
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

import org.json.JSONObject

object Utility {

    /**
     * Holds only the dialog from the latest showLoder call, so calling showLoder twice leaves the
     * earlier dialog out of dissmissLoder's reach.
     */
    var mDialog: Dialog? = null;

    /**
     * Uses reflection to set the private mShiftingMode field to false, then turns off shifting on
     * each item and re-sets its checked state so the view redraws. The first child must be a
     * BottomNavigationMenuView, because the cast sits outside the try.
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // If the field is not found, the catch below logs it and no item is changed.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                //noinspection RestrictedApi
                item.setShifting(false)
                // set once again checked value, so view will be updated
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        }
    }


    /**
     * In ARGB, -0x1 is 0xFFFFFFFF (opaque white) and -0x1000000 is 0xFF000000 (opaque black).
     */
    private val WHITE = -0x1

    private val BLACK = -0x1000000


    /**
     * Maps the four menu ids to a toolbar title and page index: Scanner 0, History 1, My Code 2,
     * Setting 3. For these ids, activity must be a MainActivity and viewpager must be non-null.
     * Any other id does nothing.
     */
    fun setBottmBarNevifgation(item: MenuItem, viewpager: ViewPager?, activity: Activity) {
        when (item.getItemId()) {
            R.id.navigation_scanner -> {
                hideKeyboard(activity);
                (activity as MainActivity).setToolbarTitle("Scanner")
                viewpager!!.setCurrentItem(0)
            }

            R.id.navigation_history -> {
                hideKeyboard(activity);
                (activity as MainActivity).setToolbarTitle("History")
                viewpager!!.setCurrentItem(1)
            }
            R.id.navigation_my_codes -> {
                hideKeyboard(activity);
                (activity as MainActivity).setToolbarTitle("My Code")
                viewpager!!.setCurrentItem(2)
            }
            R.id.navigation_setting -> {
                hideKeyboard(activity);
                (activity as MainActivity).setToolbarTitle("Setting")
                viewpager!!.setCurrentItem(3)
            }
        }
    }

    /**
     * Does nothing when no view in the activity has focus, because the window token comes from the
     * focused view.
     */
    fun hideKeyboard(activity: Activity) {
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.getCurrentFocus()
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showTextDialogue(context: Context, msg: String) {
        // Shows a non-cancelable dialog titled with the app name, with an OK button and an empty
        // negative button text.
        Dialogues.setMessage(msg).setTitle(context.getString(R.string.app_name)).
                isCancelAble(false).setPositiveButtonText(context.getString(R.string.OK)).setNegativeButtonText("").showDialogueOnlyText(context)
    }

    /**
     * Builds a new untitled, non-cancelable dialog on each call and stores it in mDialog.
     */
    fun showLoder(context: Context) {
        mDialog = Dialog(context)
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog!!.setContentView(R.layout.custom_progress_layout)
        val window: Window = mDialog!!.getWindow()!!
        // The transparent background leaves only the custom progress layout visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog!!.setCancelable(false)
        mDialog!!.setCanceledOnTouchOutside(false);
        mDialog!!.show()
        // Returning true consumes every key event. Back is forwarded to
        // MainActivity.onBackPressed, so context must be a MainActivity or a back press throws
        // ClassCastException.
        mDialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                (context as MainActivity).onBackPressed()
            }
            true
        }
    }


    /**
     * Does nothing if showLoder was never called.
     */
    fun dissmissLoder() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }


    fun isInternetWorking(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo

        // When there is no active network, activeNetworkInfo is null and this returns false.
        return activeNetwork != null && activeNetwork.isConnected
    }


    fun createBarCode(data: String): Bitmap? {
        val widthHeight = 500

        // Encodes data as a 500x500 QR BitMatrix. An encoding exception propagates to the caller.
        val matrix = MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, widthHeight, widthHeight)
        val bitmap = Bitmap.createBitmap(widthHeight, widthHeight, Bitmap.Config.ARGB_8888)

        // Unset modules are left transparent
        for (x in 0..widthHeight - 1) {
            for (y in 0..widthHeight - 1) {
                // 0 has alpha zero, so only set modules are drawn, as opaque black.
                bitmap.setPixel(x, y, if (matrix.get(x, y)) BLACK else 0)
            }
        }
        return bitmap
    }


    /**
     * Every builder writes a Type key that tags the payload kind. Key casing differs between
     * builders, so readers must match each key exactly.
     */
    fun createMessageJSon(phone: String, message: String): JSONObject {
        val messageJson = JSONObject();
        messageJson.put("Type", "MESSAGE");
        messageJson.put("Phone", phone)
        messageJson.put("SingleText", message)
        return messageJson;
    }

    fun createEmailJSon(email: String, cc: String, subject: String, body: String): JSONObject {
        val emailJSon = JSONObject();
        emailJSon.put("Type", "EMAIL")
        emailJSon.put("email", email)
        emailJSon.put("cc", cc)
        emailJSon.put("subject", subject)
        emailJSon.put("body", body)
        return emailJSon;
    }

    fun createMyCardJson(firstname: String, lastname: String, phone: String,
                         email: String, url: String, note: String, birthday: String,nickname:String, address: String):JSONObject{
        val myCardJson=JSONObject();
        myCardJson.put("Type","MY_CARD")
        myCardJson.put("First Name",firstname)
        myCardJson.put("Last Name",lastname)
        myCardJson.put("Phone",phone)
        myCardJson.put("email",email)
        myCardJson.put("Url",url)
        myCardJson.put("Note",note)
        myCardJson.put("Birthday",birthday)
        myCardJson.put("Nickname",nickname)
        myCardJson.put("Address",address)
        return myCardJson
    }


    /**
     * If writing the file fails, the stream extra is null.
     */
    fun shareAnImage(bitmap: Bitmap):Intent{
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap))
        return shareIntent;
    }

    /**
     * Writes the bitmap as quality-100 JPEG to a timestamped file in the external storage root. It
     * then gets a content Uri through the FileProvider authority, which must match a provider the
     * app declares. Only an IOException is caught, and then the result is null.
     */
    fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(Environment.getExternalStorageDirectory(),  "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(ApplicationClass. applicationContext(),"com.dalveza.qrcode.provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    fun random(): String {
        val rand = Random()
        val sb = StringBuilder()
        // nextInt(6) gives a length from 0 to 5, so the result can be empty.
        val length = rand.nextInt(6)

        for (i in 0 until length) {
            // nextInt(96) + 32 gives codes 32 to 127. For example, 0 gives a space and 95 gives
            // code 127.
            val n = rand.nextInt(127 + 1 - 32) + 32
            sb.append(n.toChar())
        }

        return sb.toString()
    }

    fun showToast(message: String) {
        Toast.makeText(ApplicationClass. applicationContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A new Random is made on each read. nextInt(90000000) gives 0 to 89,999,999, so the range is
     * 1,000,000 to 90,999,999.
     */
    val ranNumber: Int get() {
        val random = Random();
        return  random.nextInt(90000000)+1000000
    }

    fun startVibration(context: Context) {
        val vibrator =  context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Uses the single-duration vibrate call, which requires the VIBRATE permission.
        vibrator?.vibrate(1000); // phone will vibrate for 1000 milliseconds
    }

}
