// Stand-in for the host app's home screen part that the floating bottom bar works on, which can't be had
// here: the bottom navigation (bottom_nav) with its four tabs, each made of
// the item parts of a Material bottom navigation (active indicator, icon, label). A tap selects a tab.
// touchScreen() delivers a touch as the display does: to the window's decor view, which hands it to the
// window's callback.
package standin

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

object HomeBottomNav {
    val TABS = listOf("Chats", "Updates", "Communities", "Calls")

    /** Adds the bottom navigation under the home screen's column. */
    fun addTo(activity: StandInActivity, root: LinearLayout) {
        val dp = activity.resources.displayMetrics.density
        val nav = LinearLayout(activity).apply {
            id = activity.id("bottom_nav")
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.WHITE)
        }
        val fg = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(0xFF0A3D2B.toInt(), 0xFF54656F.toInt()))
        for (name in TABS) {
            val tab = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(0, (12 * dp).toInt(), 0, (12 * dp).toInt())
                setOnClickListener { select(nav, this) }
            }
            val icon = FrameLayout(activity)
            icon.addView(View(activity).apply {
                id = activity.id("navigation_bar_item_active_indicator_view")
                background = ColorDrawable(0xFFD8FDD2.toInt())
            }, FrameLayout.LayoutParams((56 * dp).toInt(), (30 * dp).toInt(), Gravity.CENTER))
            icon.addView(ImageView(activity).apply {
                id = activity.id("navigation_bar_item_icon_view")
                setImageDrawable(ColorDrawable(Color.BLACK))
                imageTintList = fg
            }, FrameLayout.LayoutParams((22 * dp).toInt(), (22 * dp).toInt(), Gravity.CENTER))
            tab.addView(icon)
            tab.addView(TextView(activity).apply {
                id = activity.id("navigation_bar_item_large_label_view")
                text = name
                textSize = 12f
                setTextColor(fg)
                gravity = Gravity.CENTER
            })
            nav.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        select(nav, nav.getChildAt(0))
        root.addView(nav, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Selects one tab: only its indicator shows. */
    private fun select(nav: LinearLayout, tab: View) {
        for (i in 0 until nav.childCount) {
            val each = nav.getChildAt(i) as ViewGroup
            each.isSelected = each === tab
            (each.getChildAt(0) as ViewGroup).getChildAt(0).visibility = if (each === tab) View.VISIBLE else View.INVISIBLE
        }
    }

    /** The selected tab's index. */
    fun selected(activity: Activity): Int {
        val nav = activity.findViewById<ViewGroup>(activity.resources.getIdentifier("bottom_nav", "id", activity.packageName))!!
        return (0 until nav.childCount).first { nav.getChildAt(it).isSelected }
    }
}

/** A touch at (x, y) of the screen, as the display delivers it: to the window, through the window's callback. */
fun Activity.touchScreen(action: Int, x: Float, y: Float, downTime: Long = SystemClock.uptimeMillis()): Boolean {
    val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
    return window.decorView.dispatchTouchEvent(event).also { event.recycle() }
}
