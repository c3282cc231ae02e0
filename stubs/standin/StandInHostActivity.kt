// Stand-in for the host app's home screen, which can't be had here: a chat-list activity (HomeScreenViews.kt) whose
// lifecycle callbacks, view attaches (StandInActivity) and dialogs pass through the framework stand-in,
// so that the module's hooks run on them. drawScreen() composes its window and its dialogs' windows as the
// display would.
package standin

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.whatsapp.Conversation

open class StandInHostActivity : StandInActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        root.addView(homeToolbar())
        root.addView(homeSearchBar())
        root.addView(homeFilterChips())
        root.addView(homeChatList(listOf("Alice\nSee you tomorrow", "Bob\nPhoto", "Team\nMeeting at 10")), LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(homeBottomNav())
        setContentView(root)
    }

    /** Asks to delete a chat, as the host does, in a framework AlertDialog. */
    fun showDialog(): AlertDialog = AlertDialog.Builder(this)
        .setTitle("Delete this chat?")
        .setMessage("Messages in this chat will be deleted from this phone.")
        .setPositiveButton("Delete", null)
        .setNegativeButton("Cancel", null)
        .create()
        .also { StandInFramework.call(Dialog::class.java.getMethod("show"), it) }

    companion object {
        /** An activity's window with each showing dialog's window on top: dimmed behind, placed by its gravity. */
        fun drawScreen(activity: Activity, vararg dialogs: Dialog): Bitmap {
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            screen.draw(canvas)
            for (dialog in dialogs) {
                val dialogWindow = dialog.window ?: continue
                if (!dialog.isShowing) continue
                val lp = dialogWindow.attributes
                if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
                }
                val view = dialogWindow.decorView
                val top = if (lp.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) {
                    bitmap.height - view.height - lp.y
                } else (bitmap.height - view.height) / 2 + lp.y
                canvas.save()
                canvas.translate((bitmap.width - view.width) / 2f, top.toFloat())
                view.draw(canvas)
                canvas.restore()
            }
            return bitmap
        }
    }
}
