// Stand-in for the host app's home activity under its class name (com.whatsapp.HomeActivity), which the
// theme features recognise the home screen by, and which can't be had here: the stand-in home screen
// (StandInHostActivity) with the host's home menu, whose building passes through
// the framework stand-in so that the module's hooks add their entries.
package com.whatsapp

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import android.widget.PopupMenu
import standin.StandInFramework
import standin.StandInHostActivity

class HomeActivity : StandInHostActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean =
        StandInFramework.call(Activity::class.java.getMethod("onCreateOptionsMenu", Menu::class.java), this, menu) {
            super.onCreateOptionsMenu(menu)
        } as Boolean

    /** The entries of the home menu, as the host builds it when the menu opens. */
    fun homeMenu(): List<MenuItem> {
        val menu = PopupMenu(this, window.decorView).menu
        onCreateOptionsMenu(menu)
        return (0 until menu.size()).map { menu.getItem(it) }
    }

    /** Taps the home menu's entry titled [title], as the menu does (its click listener, else onOptionsItemSelected). */
    fun tapMenuEntry(title: String) {
        val item = homeMenu().first { it.title == title }
        item.javaClass.getMethod("invoke").invoke(item)
    }
}
