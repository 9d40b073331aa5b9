/*
 * Shortcuts that load a drawable and set it as a TextView's left drawable, each also offered as a
 * plain function.
 */
package com.dalveza.qrcode.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.widget.TextView

fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/**
 * JvmName avoids a clash: both forms would otherwise compile to the same static signature.
 */
@JvmName("drawableOf")
fun drawable(context: Context, id: Int): Drawable? = context.drawable(id)

fun TextView.setDrawableLeft(drawable: Drawable?) = setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

@JvmName("setDrawableLeftOf")
fun setDrawableLeft(view: TextView, drawable: Drawable?) = view.setDrawableLeft(drawable)
