// Stand-in for the host app's screens as the framework sees them (the host can't be had here): their
// lifecycle callbacks, and the host calls that a screen makes with callThroughFramework, pass through
// the framework stand-in, so that the module's hooks run on them. The stand-in host's screens extend it.
package standin

import android.app.Activity

open class StandInScreen : Activity() {
    override fun onStart() = throughFramework("onStart") { super.onStart() }
    override fun onResume() = throughFramework("onResume") { super.onResume() }
    override fun onPause() = throughFramework("onPause") { super.onPause() }
    override fun onStop() = throughFramework("onStop") { super.onStop() }
    override fun onDestroy() = throughFramework("onDestroy") { super.onDestroy() }

    private fun throughFramework(callback: String, original: () -> Unit) {
        StandInFramework.call(Activity::class.java.getDeclaredMethod(callback), this) { original() }
    }

    /** Calls the public method [name] (without arguments) of [target] as the host does, through the framework. */
    fun callThroughFramework(target: Any, name: String): Any? = StandInFramework.call(target.javaClass.getMethod(name), target)
}
