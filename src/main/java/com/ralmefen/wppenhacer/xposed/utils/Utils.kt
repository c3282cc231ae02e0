package com.ralmefen.wppenhacer.xposed.utils

import android.content.res.Resources
import android.util.TypedValue

object Utils {
    /** Density-independent pixels to whole pixels of the device's display (rounded down). */
    @JvmStatic
    fun dipToPixels(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()
}
