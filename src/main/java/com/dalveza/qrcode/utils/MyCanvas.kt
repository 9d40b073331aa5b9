/*
 * A view that fills a fixed 512 by 512 square with white and then draws the given bitmap over it,
 * anchored at the top-left corner.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class MyCanvas(context: Context, var bitmap: Bitmap?) : View(context) {

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)
        val paint = Paint()
        paint.color = Color.WHITE
        // The square does not follow the view's size, so space beyond 512 pixels is not painted
        // white.
        canvas.drawRect(0F, 0F, 512F, 512F, paint)
        val paint2 = Paint()
        paint2.color = Color.BLACK
        paint2.textSize = 20F
        canvas.drawBitmap(bitmap, 0F, 0F, paint2)

    }
}
