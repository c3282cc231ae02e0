// Stand-in for the host app's activities, which can't be had here: the base of each stand-in host
// screen. Its lifecycle callbacks and the attaches of its views (those it is built with and those
// added later, by the host or by the module) pass through the framework stand-in, so that the
// module's hooks run on them; its views carry the host's ids, looked up by entry name (stubs/res).
package standin

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Collections
import java.util.WeakHashMap

open class StandInActivity : Activity() {
    private val passed = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    /** The host's id of this entry name. */
    fun id(name: String): Int = resources.getIdentifier(name, "id", packageName)

    override fun setContentView(view: View) {
        passAttachesThroughFramework(view)
        super.setContentView(view)
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener { passAttachesThroughFramework(window.decorView) }
    }

    override fun onStart() = throughFramework("onStart") { super.onStart() }
    override fun onResume() = throughFramework("onResume") { super.onResume() }
    override fun onPause() = throughFramework("onPause") { super.onPause() }
    override fun onStop() = throughFramework("onStop") { super.onStop() }
    override fun onDestroy() = throughFramework("onDestroy") { super.onDestroy() }

    private fun throughFramework(callback: String, original: () -> Unit) {
        StandInFramework.call(Activity::class.java.getDeclaredMethod(callback), this) { original() }
    }

    /**
     * The view system has already run onAttachedToWindow when the listener hears of it, so only the hooks run.
     * A view met after its attach (added later) has the hooks run at once. A text view's typeface is set
     * through the framework too, as the host's layouts set it.
     */
    fun passAttachesThroughFramework(view: View) {
        val onAttached = View::class.java.getDeclaredMethod("onAttachedToWindow")
        if (passed.add(view)) {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    StandInFramework.call(onAttached, v) { null }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
            if (view.isAttachedToWindow) StandInFramework.call(onAttached, view) { null }
            if (view is TextView) StandInFramework.call(TextView::class.java.getMethod("setTypeface", Typeface::class.java), view, view.typeface)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) passAttachesThroughFramework(view.getChildAt(i))
    }
}
