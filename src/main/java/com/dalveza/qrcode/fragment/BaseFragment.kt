/*
 * Base for fragments that build their screen in two abstract steps and may drive a ZXing camera
 * scanner. registerTheScanner first sets the barcode formats, then routes decoded results to a
 * ScannerFragment and starts the camera. The formats come from indices into
 * ZXingScannerView.ALL_FORMATS, which are kept in mSelectedIndices.
 */
package com.dalveza.qrcode.fragment

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.google.zxing.BarcodeFormat
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.util.ArrayList

abstract class BaseFragment : Fragment() {
    /**
     * Indices into ZXingScannerView.ALL_FORMATS. Once filled, the selection stays for later calls
     * on this fragment.
     */
    private var mSelectedIndices: ArrayList<Int>? = ArrayList()

    protected abstract fun setUpLayout(view:View)

    protected abstract fun setUpDataView()

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    fun registerTheScanner(mScannerView: ZXingScannerView?, scannerFragment: ScannerFragment) {
        setupTheForment(mScannerView)
        // The scanner view must not be null here, because the !! throws otherwise.
        mScannerView!!.setResultHandler(scannerFragment)
        mScannerView!!.startCamera()
        mScannerView!!.setAutoFocus(true)
    }


    fun setupTheForment(mScannerView: ZXingScannerView?) {
        var formatList: MutableList<BarcodeFormat> = ArrayList()

        // With no selection, every supported format is enabled
        if (mSelectedIndices == null || mSelectedIndices!!.isEmpty()) {
            mSelectedIndices = ArrayList()
            for (i in 0 until ZXingScannerView.ALL_FORMATS.size) {
                (mSelectedIndices as ArrayList<Int>).add(i)
            }
        }
        // Converts indices to formats in order. For example, with three entries in ALL_FORMATS,
        // the indices 0, 1 and 2 enable all three formats.
        for (index in mSelectedIndices!!) {
            formatList.add(ZXingScannerView.ALL_FORMATS[index])
        }
        if (mScannerView != null) {
            mScannerView!!.setFormats(formatList)
        }
    }





}
