/*
 * Checks the deleted-message backup viewer from end to end. The home menu entry appears only while
 * deleted_message_capture is on, rows inserted through DelMessageStore's DAO are grouped by chat,
 * and the restore and delete actions change the stored rows. The viewer takes over the host's
 * About activity, which is started from the home menu's intent, and
 * DeletedBackupViewer.getController tells whether an About instance is under its control.
 * StandInFramework.start is called again after the preference changes, so that the module reads
 * the new value.
 */
package com.ralmefen.wppenhacer.xposed

import android.widget.ListView
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.xposed.core.db.DelMessageStore
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity
import com.ralmefen.wppenhacer.xposed.features.general.DeletedBackupViewer
import com.whatsapp.HomeActivity
import com.whatsapp.settings.About
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework

/** The deleted backup viewer, opened from the host's home menu, over rows stored through the module's DAO. */
@RunWith(RobolectricTestRunner::class)
class DeletedBackupViewerTest {
    private val manager = RuntimeEnvironment.getApplication()

    /**
     * Builds a pending backup row for a chat and text, with a hash and key that differ for each
     * chat and text. The JSON payload holds the text the viewer shows, and deletedAt sets the
     * order of chats and rows.
     */
    private fun backup(chat: String, text: String, deletedAt: Long) = DeletedMessageBackupEntity(
        0, deletedAt, "pending", null, 0, "hash-$chat-$text", "key-$text", chat, null, chat, null, 0, 0, deletedAt - 60_000,
        "{}", null, "{\"text\":\"$text\"}",
    )

    @Test
    fun theHomeMenuOpensTheBackupsByChatWhereOneIsRestoredAndOneDeleted() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(manager)
        prefs.edit().putBoolean("deleted_message_capture", false).commit()
        StandInFramework.start(manager)
        // With capture off, the home menu has no Quick tools entry.
        assertFalse(Robolectric.buildActivity(HomeActivity::class.java).setup().get().homeMenu().any { it.title == "Quick tools" })

        prefs.edit().putBoolean("deleted_message_capture", true).commit()
        StandInFramework.start(manager)
        val dao = DelMessageStore.getDatabase(manager).delMessageDao()
        // insertBackup returns the new row's id, which is kept to look the row up later.
        val first = dao.insertBackup(backup("111@s.whatsapp.net", "Hello", 1_000_000))
        dao.insertBackup(backup("111@s.whatsapp.net", "Are you there?", 2_000_000))
        val other = dao.insertBackup(backup("222@s.whatsapp.net", "Photo", 3_000_000))

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tapMenuEntry("Quick tools")
        // The viewer is the About activity started by the intent the menu entry fired.
        val viewer = Robolectric.buildActivity(About::class.java, shadowOf(home).nextStartedActivity).setup()
        val about = viewer.get()
        ShadowLooper.idleMainLooper()
        assertNotNull(DeletedBackupViewer.getController(about))
        val list = listIn(about.window.decorView)!!
        // The latest deleted chat first, each with its number of backups.
        assertEquals(listOf("222\n1 · Photo", "111\n2 · Are you there?"), list.rowTexts())

        // Clicking the second row, chat 111, switches the list to that chat's backups, newest
        // first.
        list.performItemClick(null, 1, 1)
        assertEquals(listOf("Are you there?", "Hello"), list.rowTexts().map { it.substringBefore('\n') })
        // Long-pressing Hello's row at position 1, with its id, opens a dialog whose first item
        // restores it.
        list.onItemLongClickListener.onItemLongClick(list, null, 1, first)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("restored", dao.getBackupById(first)!!.restoreStatus)

        // Back returns from one chat's backups to the chat list.
        about.onBackPressed()
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        // After a long press on the 222 row, the second item deletes that chat's backups, so the
        // chat leaves the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertNull(dao.getBackupById(other))
        assertEquals(listOf("111\n2 · Are you there?"), list.rowTexts())

        // Once the viewer is closed, the host's own About screen is About again.
        viewer.pause().stop().destroy()
        assertNull(DeletedBackupViewer.getController(Robolectric.buildActivity(About::class.java).setup().get()))
    }

    /**
     * Searches depth-first and returns the first ListView found, or null.
     */
    private fun listIn(view: android.view.View): ListView? = view as? ListView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }

    /**
     * Builds each row's view from the adapter, so the text is what the adapter renders.
     */
    private fun ListView.rowTexts() = (0 until adapter.count).map { (adapter.getView(it, null, this) as android.widget.TextView).text.toString() }
}
