// Stand-in for the hook library's logger (not served here): the library's own errors go to logcat.
package com.torsazo.yukihookapi.hook.log

import android.util.Log

object YLog {
    fun innerE(msg: String, e: Throwable? = null) {
        Log.e("YukiHookAPI", msg, e)
    }
}
