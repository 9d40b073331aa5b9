// Stand-in for dm7's ZXingScannerView: there is no camera, so preview frames are handed in
// through onPreviewFrame and decoded with zxing core; replaces the camera-backed view that
// cannot run on a desktop JVM.
package me.dm7.barcodescanner.zxing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class ZXingScannerView(context: Context?) : FrameLayout(context) {

    interface ResultHandler {
        fun handleResult(rawResult: Result)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var formats: List<BarcodeFormat> = ALL_FORMATS
    private var resultHandler: ResultHandler? = null
    @Volatile
    private var previewing = false

    fun setFormats(formats: List<BarcodeFormat>) {
        this.formats = formats
    }

    fun setResultHandler(handler: ResultHandler?) {
        resultHandler = handler
    }

    fun startCamera() {
        previewing = true
    }

    fun stopCamera() {
        previewing = false
    }

    // No camera, so nothing to focus.
    fun setAutoFocus(state: Boolean) {}

    // A camera preview frame: luminance (Y) bytes row by row. Frames with no code are ignored.
    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        if (!previewing) return
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to formats)
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (e: ReaderException) {
            return
        }
        // Scanning goes on after a hit, so every decoded frame reaches the handler; dm7 clears the
        // handler and stops the preview first.
        mainHandler.post { resultHandler?.handleResult(result) }
    }

    companion object {
        // The formats zxing core's MultiFormatReader has readers for.
        val ALL_FORMATS: List<BarcodeFormat> = listOf(
            BarcodeFormat.AZTEC, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
            BarcodeFormat.ITF, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E
        )
    }
}
