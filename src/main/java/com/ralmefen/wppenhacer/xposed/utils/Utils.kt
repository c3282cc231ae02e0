package com.ralmefen.wppenhacer.xposed.utils

import android.app.Application
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader

object Utils {
    /** The host app, set by FeatureLoader before the features start. */
    var host: Application? = null

    /** The host app's id of a resource by entry name and type; 0 when it has none. */
    @JvmStatic
    fun getID(name: String, type: String): Int = host?.run { resources.getIdentifier(name, type, packageName) } ?: 0

    /** Density-independent pixels to whole pixels of the device's display (rounded down). */
    @JvmStatic
    fun dipToPixels(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).toInt()

    /** Shows [message] as a toast of the module, from any thread. */
    @JvmStatic
    fun showToast(message: String, duration: Int) {
        val context = FeatureLoader.moduleContext ?: return
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, duration).show() }
    }
}
