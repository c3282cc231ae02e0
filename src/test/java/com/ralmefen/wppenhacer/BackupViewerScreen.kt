/*
 * Seeds the deleted-message backup table, taps the home menu entry that opens the viewer and
 * returns whichever activity the run reached. A step that finds nothing ends the run early: no
 * matching menu entry or no started activity returns home, and no viewer controller returns the
 * built About activity. The table is printed after any chat tap or overflow action, so the
 * printout shows their effect.
 */
package com.ralmefen.wppenhacer

import android.app.Activity
import android.widget.ListView
import android.widget.PopupMenu
import com.ralmefen.wppenhacer.xposed.core.db.DelMessageStore
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity
import com.ralmefen.wppenhacer.xposed.features.general.DeletedBackupViewer
import com.whatsapp.HomeActivity
import com.whatsapp.settings.About
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * -Dscreen=backup of the module command (ModuleInStandInHost): stores the rows of -Dseed=<chat jid>=<text>;…
 * through the module's DAO, taps the home menu's entry of the deleted backup viewer and shows what it
 * opens; -Dchat=<number> then opens that chat, and -Daction=restore|delete applies its overflow action.
 */
object BackupViewerScreen {
    fun open(home: HomeActivity): Activity {
        val dao = DelMessageStore.getDatabase(home).delMessageDao()
        // Entries without '=' are dropped before indexing, so i counts kept rows: a@s=hi;x;b@s=yo
        // gives rows 0 and 1, timed now and one minute earlier.
        System.getProperty("seed")?.split(';')?.filter { it.contains('=') }?.forEachIndexed { i, row ->
            val (chat, text) = row.split('=', limit = 2)
            val time = System.currentTimeMillis() - i * 60_000L
            dao.insertBackup(DeletedMessageBackupEntity(0, time, "pending", null, 0, "seed-$i-$chat-$text", "seed-$i", chat, null,
                chat, null, 0, 0, time, "{}", null, "{\"text\":\"${text.replace("\"", "\\\"")}\"}"))
        }
        val entries = home.homeMenu().map { it.title.toString() }
        println("Home menu: $entries")
        val entry = entries.firstOrNull { it == "Quick tools" || it == "Deleted messages" } ?: return home
        home.tapMenuEntry(entry)
        // The viewer runs as an About activity built from the intent that the menu tap started.
        val about = Robolectric.buildActivity(About::class.java, shadowOf(home).nextStartedActivity ?: return home).setup().get()
        ShadowLooper.idleMainLooper()
        val controller = DeletedBackupViewer.getController(about) ?: return about
        System.getProperty("chat")?.let { chat ->
            val list = listIn(about.window.decorView)!!
            // Throws when no thread's resolved contact name equals the chat value.
            val row = (0 until list.adapter.count).first { controller.resolveContactName((list.adapter.getItem(it) as DeletedBackupViewer.ChatThread).chatKey) == chat }
            list.performItemClick(null, row, row.toLong())
        }
        System.getProperty("action")?.let { action ->
            val menu = PopupMenu(about, about.window.decorView).menu
            about.onCreateOptionsMenu(menu)
            val title = if (action == "restore") "Restore all messages" else "Delete all permanently"
            about.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title })
        }
        println("Table deleted_message_backup:")
        dao.getAllBackups().forEach { println("  ${it.id} ${it.chatRawString} ${it.restoreStatus} ${it.messageTextJson}") }
        ShadowLooper.idleMainLooper()
        return about
    }

    private fun listIn(view: android.view.View): ListView? = view as? ListView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
}
