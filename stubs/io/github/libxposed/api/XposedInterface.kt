// Stand-in for the Xposed framework's module API (io.github.libxposed.api), which is not served here:
// only the calls that the module and the hook library stand-in make. The stand-in host
// (stubs/standin) implements it.
package io.github.libxposed.api

import android.content.SharedPreferences
import java.lang.reflect.Member

interface XposedInterface {

    /** Places [hooker] around [origin]; the framework runs it whenever the host calls [origin]. */
    fun hook(origin: Member, hooker: Hooker)

    /** The module's settings, as the framework shares them from the module's app. */
    fun getRemotePreferences(group: String): SharedPreferences

    /** Callbacks around one call of a hooked member. */
    interface Hooker {
        fun before(call: HookedCall) {}
        fun after(call: HookedCall) {}
    }

    /** One call of a hooked member: a before callback that sets [result] skips the original. */
    class HookedCall(val member: Member, val thisObject: Any?, val args: Array<Any?>) {
        var skipOriginal = false
        var throwable: Throwable? = null
        var result: Any? = null
            set(value) {
                field = value
                throwable = null
                skipOriginal = true
            }
    }
}
