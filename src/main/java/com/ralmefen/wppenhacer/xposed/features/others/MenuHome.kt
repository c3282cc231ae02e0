package com.ralmefen.wppenhacer.xposed.features.others

import android.app.Activity
import android.content.SharedPreferences
import android.view.Menu
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.components.AlertDialogWpp
import com.torsazo.kavaref.KavaRef.Companion.resolve
import io.github.cq61tech.whatsposed.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's home menu (the options menu of its HomeActivity): the entries that other features add,
 * and the quick tools hub, one entry that opens the quick tools.
 */
class MenuHome(loader: ClassLoader, preferences: SharedPreferences) : Feature(loader, preferences) {

    /** An entry of the home menu, added each time the host builds the menu. */
    fun interface HomeMenuItem {
        fun addMenu(menu: Menu, activity: Activity)
    }

    override fun getPluginName() = "Menu Home"

    override fun doHook() {
        val onCreateOptionsMenu = Activity::class.resolve().firstMethod {
            name = "onCreateOptionsMenu"
            parameters(Menu::class.java)
        }
        hook(onCreateOptionsMenu) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (!activity.javaClass.name.endsWith(".HomeActivity")) return@after
                val menu = it.args[0] as Menu
                menuItems.forEach { item -> item.addMenu(menu, activity) }
                if (quickTools.isNotEmpty()) {
                    menu.add(0, 0, 0, R.string.quick_tools).setOnMenuItemClickListener {
                        openQuickTools(activity)
                        true
                    }
                }
            }
        }
    }

    companion object {
        private val menuItems = CopyOnWriteArrayList<HomeMenuItem>()
        private val quickTools = CopyOnWriteArrayList<(Activity) -> Unit>()

        fun addMenuItem(item: HomeMenuItem) {
            menuItems += item
        }

        fun addQuickTool(tool: (Activity) -> Unit) {
            quickTools += tool
        }

        /** One tool opens at once; several are offered in a list, in the order they were added. */
        private fun openQuickTools(activity: Activity) {
            quickTools.singleOrNull()?.let { return it(activity) }
            AlertDialogWpp(activity)
                .setTitle(activity.getString(R.string.quick_tools))
                .setItems(Array(quickTools.size) { "${it + 1}" }) { _, which -> quickTools[which](activity) }
                .show()
        }
    }
}
