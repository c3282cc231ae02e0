/*
 * Replaces the host's About screen with a browser of deleted-message backups, reached from a home
 * menu entry or quick tool, after a device-credential check when the device is secure. Launching
 * sets OPEN_VIEWER_ON_NEXT_ABOUT and starts the About activity with the viewer extra. Lifecycle
 * hooks on Activity, filtered to the About class, then drive one ViewerController stored on that
 * activity: onCreate builds the UI and loads the backups, onResume reloads them, back closes an
 * open chat, and the options-menu hooks swap in restore and delete actions. Closing the activity
 * clears the flag, so the next About launch is the host's own again.
 */
package com.ralmefen.wppenhacer.xposed.features.general

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.ralmefen.wppenhacer.xposed.core.Feature
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.db.DelMessageStore
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity
import com.ralmefen.wppenhacer.xposed.core.log
import com.ralmefen.wppenhacer.xposed.features.others.MenuHome
import com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils
import io.github.cq61tech.whatsposed.R
import org.json.JSONObject
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

class DeletedBackupViewer(loader: ClassLoader, preferences: SharedPreferences) :
    Feature(loader, preferences) {

    data class ParsedMediaData(
        val mediaObj: JSONObject,
        val mimeType: String,
        val filePath: String?,
        val messageUrl: String?,
        val mediaKeyHex: String?,
        val localUri: Uri?
    )

    /** The backups of one chat ([chatKey], the chat's raw jid), the latest deleted first. */
    class ChatThread(val chatKey: String, val messages: List<DeletedMessageBackupEntity>)

    /**
     * The viewer in the host's About activity: the chats that have backups, and a chat's messages (its
     * folder) when one is opened; each can be restored or deleted for good.
     */
    class ViewerController(val activity: Activity) {
        /**
         * Every read, restore and delete in the viewer goes through this DAO.
         */
        private val dao = DelMessageStore.getDatabase(activity).delMessageDao()
        private val chatAdapter = ChatListAdapter()
        private var listView: ListView? = null
        private var emptyView: TextView? = null
        /**
         * Null while the chat list is shown, otherwise the chatKey of the open folder. Clicks, the
         * overflow menu, back handling and reloads all branch on it.
         */
        private var openChat: String? = null
        /**
         * Set only by openFolder and cleared by popFolder and detach, so a non-null value means a
         * chat's messages are on screen.
         */
        var messageAdapter: MessageAdapter? = null
            private set

        fun attach() {
            // Builds the content view at most once per attach; detach clears listView, so a later
            // call builds it again.
            if (listView != null) return
            val list = ListView(activity).apply {
                adapter = chatAdapter
                setOnItemClickListener { _, _, position, _ ->
                    if (openChat == null) (chatAdapter.rows[position] as? ChatThread)?.let { openFolder(it) }
                }
                onItemLongClickListener = DeletedBackupViewerItemLongClickListener(this@ViewerController, chatAdapter)
            }
            val empty = TextView(activity).apply { setPadding(48, 48, 48, 48); setText(R.string.no_deleted_messages) }
            val refresh = SwipeRefreshLayout(activity).apply {
                addView(list)
                setOnRefreshListener(DeletedBackupViewerRefreshListener(this@ViewerController, this))
            }
            // The empty-state text is added after the refresh layout, so it draws on top when it
            // is visible.
            activity.setContentView(android.widget.FrameLayout(activity).apply {
                setBackgroundColor(Color.WHITE)
                addView(refresh)
                addView(empty)
            })
            activity.title = activity.getString(R.string.deleted_message_notification_channel)
            listView = list
            emptyView = empty
        }

        fun detach() {
            listView = null
            emptyView = null
            messageAdapter = null
        }

        /** Reads the backups again and groups them by chat; the open folder follows. */
        fun reloadThreads(onDone: Runnable?) {
            // groupBy keeps the order in which each chat first appears in getAllBackups. A null
            // chatRawString goes into one group keyed by the empty string, and every group has at
            // least one message.
            chatAdapter.rows = dao.getAllBackups().groupBy { it.chatRawString.orEmpty() }.map { (chat, rows) -> ChatThread(chat, rows) }
            chatAdapter.notifyDataSetChanged()
            // If the open chat still has backups, its folder gets the new list. If none are left,
            // for example after deleting them all, the view falls back to the chat list.
            val folder = chatAdapter.rows.firstOrNull { (it as ChatThread).chatKey == openChat } as? ChatThread
            if (folder != null) {
                messageAdapter?.thread = folder
                // Task id 1 only tells the message adapter its thread changed.
                activity.runOnUiThread(DeletedBackupViewerTask(this, 1))
            } else {
                popFolder()
            }
            emptyView?.visibility = if (chatAdapter.rows.isEmpty()) View.VISIBLE else View.GONE
            onDone?.run()
        }

        private fun openFolder(thread: ChatThread) {
            openChat = thread.chatKey
            messageAdapter = MessageAdapter(thread)
            listView?.adapter = messageAdapter
            // Replaces the chat-list long-press listener while the folder is open; popFolder puts
            // it back.
            listView?.setOnItemLongClickListener { _, _, position, _ ->
                val backup = messageAdapter?.thread?.messages?.getOrNull(position) ?: return@setOnItemLongClickListener true
                val actions = arrayOf<CharSequence>(activity.getString(R.string.restore_message), activity.getString(R.string.delete_permanently))
                com.ralmefen.wppenhacer.xposed.core.components.AlertDialogWpp(activity)
                    .setTitle(resolveContactName(thread.chatKey))
                    .setItems(actions, restoreOrDeleteListener(ChatThread(thread.chatKey, listOf(backup)), 0))
                    .show()
                true
            }
            activity.title = resolveContactName(thread.chatKey)
            // Makes the host rebuild the options menu so the folder actions appear or disappear.
            activity.invalidateOptionsMenu()
        }

        /** Back from a chat's messages to the chats; false when no chat is open. */
        fun popFolder(): Boolean {
            if (openChat == null) return false
            openChat = null
            messageAdapter = null
            listView?.adapter = chatAdapter
            listView?.onItemLongClickListener = DeletedBackupViewerItemLongClickListener(this, chatAdapter)
            activity.title = activity.getString(R.string.deleted_message_notification_channel)
            activity.invalidateOptionsMenu()
            return true
        }

        fun populateOverflowMenu(menu: Menu) {
            // The chat list gets no items; combined with the onCreateOptionsMenu hook, the host's
            // own menu stays hidden there.
            if (openChat == null) return
            menu.add(0, 1, 0, R.string.restore_all_messages)
            menu.add(0, 2, 0, R.string.delete_all_permanently)
        }

        fun handleOverflowAction(item: MenuItem): Boolean {
            val thread = messageAdapter?.thread ?: return false
            if (item.itemId != 1 && item.itemId != 2) return false
            // Item ids map onto dialog indexes: id 1 gives which 0 (restore all), and id 2 gives
            // which 1 (delete all).
            restoreOrDeleteListener(thread, 0).onClick(null, item.itemId - 1)
            return true
        }

        /** The chat's number (the user part of its jid). */
        fun resolveContactName(chatKey: String): String = chatKey.substringBefore('@').ifEmpty { chatKey }

        /** Of a dialog whose item [restoreIndex] restores the thread's messages and the next one deletes them for good. */
        fun restoreOrDeleteListener(thread: ChatThread, restoreIndex: Int) = DialogInterface.OnClickListener { _, which ->
            for (backup in thread.messages) {
                // Only which equal to restoreIndex restores; any other index deletes.
                if (which == restoreIndex) {
                    // A restore keeps the backup row and marks it "restored" with the current
                    // time, so it stays listed and shows the restored tag. A delete removes the
                    // row.
                    dao.updateRestoreStatus(backup.id, "restored", null, System.currentTimeMillis())
                } else {
                    dao.deleteBackup(backup.id)
                }
            }
            // Reloading refreshes both lists and returns to the chat list if this emptied the open
            // chat.
            reloadThreads(null)
        }

        /** The rows of the chat list: one ChatThread each. */
        inner class ChatListAdapter : BaseAdapter() {
            var rows: List<Any> = emptyList()

            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val thread = rows[position] as ChatThread
                // The subtitle is the backup count and the latest message's text, e.g. "3 ·
                // hello". first() is safe because every group from reloadThreads is non-empty.
                return row(convertView, resolveContactName(thread.chatKey), "${thread.messages.size} · ${messageText(thread.messages.first())}")
            }
        }

        /** The messages of the open chat; a long press restores or deletes one. */
        inner class MessageAdapter(var thread: ChatThread) : BaseAdapter() {
            override fun getCount() = thread.messages.size
            override fun getItem(position: Int) = thread.messages[position]
            override fun getItemId(position: Int) = thread.messages[position].id
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val backup = thread.messages[position]
                // Uses the message's own timestamp, or the deletion time when the message has
                // none.
                val time = DateFormat.getDateTimeInstance().format(Date(backup.messageTimestamp ?: backup.deletedAt))
                val status = if (backup.restoreStatus == "restored") " · " + activity.getString(R.string.backup_restored) else ""
                return row(convertView, messageText(backup), time + status)
            }
        }

        /**
         * Recycles the row when it is already a TextView and only replaces its two-line text.
         */
        private fun row(convertView: View?, title: String, subtitle: String): TextView =
            (convertView as? TextView ?: TextView(activity).apply { setPadding(40, 24, 40, 24); textSize = 16f; setTextColor(0xFF1A1C20.toInt()) })
                .apply { text = "$title\n$subtitle" }

        /** The message's text: the "text" of its text JSON, else that JSON or the message JSON as stored. */
        private fun messageText(backup: DeletedMessageBackupEntity): String {
            val raw = backup.messageTextJson ?: return backup.messageJson
            // {"text":"hi"} gives "hi". A missing or empty "text", or JSON that fails to parse,
            // gives the raw text JSON instead.
            return runCatching { JSONObject(raw).optString("text").ifEmpty { null } }.getOrNull() ?: raw
        }
    }

    override fun getPluginName(): String {
        return "Deleted Backup Viewer"
    }

    override fun doHook() {
        // With capture off, the feature adds no entry and installs no hooks.
        if (!xprefs.getBoolean("deleted_message_capture", false))
            return

        // The entry is registered once per process, even if doHook runs again.
        if (MENU_ITEM_ADDED.compareAndSet(false, true)) {
            val helper = com.ralmefen.wppenhacer.xposed.features.others.MenuHome
            if (xprefs.getBoolean("quick_tools_hub", true)) {
                helper.addQuickTool { activity -> authenticateAndOpenViewer(activity) }
            } else {
                helper.addMenuItem(object : com.ralmefen.wppenhacer.xposed.features.others.MenuHome.HomeMenuItem {
                    override fun addMenu(menu: Menu, activity: Activity) {
                        val iconOnly = xprefs.getBoolean("buttonaction", true)
                        val icon = activity.getDrawable(R.drawable.ic_delete)
                        // Icon-only entries take the primary text colour; entries shown with their
                        // title use a fixed grey.
                        icon?.setTint(if (iconOnly) getPrimaryTextColor() else 0xff8696a0.toInt())
                        val item = menu.add(0, 0, 0, R.string.deleted_message_notification_channel)
                        icon?.let { item.setIcon(it) }
                        if (iconOnly) item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        item.setOnMenuItemClickListener {
                            authenticateAndOpenViewer(activity)
                            true
                        }
                    }
                })
            }
        }

        val aboutActivityClass = WppCore.aboutActivityClass

        val onCreate = Activity::class.resolve().firstMethod {
            name = "onCreate"
            parameters(Bundle::class.java)
        }
        hook(onCreate) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                // All hooks are on Activity itself, so each one checks the exact About class
                // before acting.
                if (activity.javaClass != aboutActivityClass) return@after
                if (!isViewerLaunch(activity.intent)) return@after
                // Runs after the host's onCreate, so the viewer's content view replaces the
                // host's.
                val ctrl = getOrCreateController(activity)
                activity.runOnUiThread {
                    ctrl.attach()
                    ctrl.reloadThreads(null)
                }
            }
        }

        val onResume = Activity::class.resolve().firstMethod {
            name = "onResume"
            parameters()
        }
        hook(onResume) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (activity.javaClass != aboutActivityClass) return@after
                if (!isViewerLaunch(activity.intent)) return@after
                // Reloads only if onCreate already made a controller, picking up changes made
                // while the screen was away.
                val ctrl = getController(activity) ?: return@after
                activity.runOnUiThread { ctrl.reloadThreads(null) }
            }
        }

        val onNewIntent = Activity::class.resolve().firstMethod {
            name = "onNewIntent"
            parameters(Intent::class.java)
        }
        hook(onNewIntent) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                if (activity.javaClass != aboutActivityClass) return@after
                // Keeps the newest intent on the activity, because the menu hooks below check it
                // rather than the one the activity started with.
                ReflectionUtils.setAdditionalInstanceField(activity, it.args.getOrNull(0), "wae_deleted_backup_intent")
            }
        }

        val onDestroy = Activity::class.resolve().firstMethod {
            name = "onDestroy"
            parameters()
        }
        hook(onDestroy) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                // Closing the viewer ends it: a later About launch is the host's own again.
                getController(activity)?.let { it.detach(); OPEN_VIEWER_ON_NEXT_ABOUT.set(false) }
            }
        }

        val onBackPressed = Activity::class.resolve().firstMethod {
            name = "onBackPressed"
            parameters()
        }
        hook(onBackPressed) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                val ctrl = getController(activity) ?: return@before
                if (!ctrl.popFolder()) return@before
                // A null result skips the host's back handling, so back closes the open chat
                // instead of the activity. With no chat open, back behaves as usual.
                it.result = null
            }
        }

        val onCreateOptionsMenu = Activity::class.resolve().firstMethod {
            name = "onCreateOptionsMenu"
            parameters(Menu::class.java)
        }
        hook(onCreateOptionsMenu) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                // isViewerLaunch also passes on a missing stored intent while
                // OPEN_VIEWER_ON_NEXT_ABOUT is set.
                if (!isViewerLaunch(ReflectionUtils.getAdditionalInstanceField("wae_deleted_backup_intent", activity) as? Intent)) return@before
                val controller = getController(activity) ?: return@before
                controller.populateOverflowMenu(it.args[0] as Menu)
                // Returning true before the host runs shows only the viewer's items instead of the
                // host's menu.
                it.result = true
            }
        }

        val onOptionsItemSelected = Activity::class.resolve().firstMethod {
            name = "onOptionsItemSelected"
            parameters(MenuItem::class.java)
        }
        hook(onOptionsItemSelected) {
            before {
                val activity = it.thisObject as? Activity ?: return@before
                if (activity.javaClass != aboutActivityClass) return@before
                if (!isViewerLaunch(ReflectionUtils.getAdditionalInstanceField("wae_deleted_backup_intent", activity) as? Intent)) return@before
                if (getController(activity)?.handleOverflowAction(it.args[0] as MenuItem) == true) {
                    it.result = true
                }
            }
        }

        val onActivityResult = Activity::class.resolve().firstMethod {
            name = "onActivityResult"
            parameters(Int::class.java, Int::class.java, Intent::class.java)
        }
        hook(onActivityResult) {
            after {
                val activity = it.thisObject as? Activity ?: return@after
                val requestCode = it.args.getOrNull(0) as? Int ?: return@after
                // 42002 is the request code authenticateAndOpenViewer uses for the credential
                // prompt. This hook is not limited to the About class, since the prompt returns to
                // whichever activity started it.
                if (requestCode != 42002) return@after
                val resultCode = it.args.getOrNull(1) as? Int ?: return@after
                if (resultCode != Activity.RESULT_OK) return@after
                OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                openViewer(activity)
            }
        }

    }

    companion object {

        /**
         * Guards the one-time menu registration in doHook.
         */
        val MENU_ITEM_ADDED = java.util.concurrent.atomic.AtomicBoolean(false)

        fun getController(activity: Activity): DeletedBackupViewer.ViewerController? {
            // The controller lives in an additional field on the activity, so each About instance
            // has its own and it goes away with that instance.
            return com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils.getAdditionalInstanceField(
                "wae_deleted_backup_controller",
                activity
            ) as? DeletedBackupViewer.ViewerController
        }

        fun getOrCreateController(activity: Activity): DeletedBackupViewer.ViewerController {
            getController(activity)?.let { return it }
            return DeletedBackupViewer.ViewerController(activity).also {
                com.ralmefen.wppenhacer.xposed.utils.ReflectionUtils.setAdditionalInstanceField(
                    activity,
                    it,
                    "wae_deleted_backup_controller"
                )
            }
        }

        /** While true (until the viewer is closed), an About activity launch opens the viewer even without the intent extra. */
        val OPEN_VIEWER_ON_NEXT_ABOUT = java.util.concurrent.atomic.AtomicBoolean(false)

        fun isViewerLaunch(intent: Intent?): Boolean {
            return intent?.getBooleanExtra("wae_deleted_backup_viewer", false) == true ||
                OPEN_VIEWER_ON_NEXT_ABOUT.get()
        }

        val MEDIA_KEYS = hashMapOf(
            "image" to "WhatsApp Image Keys".toByteArray(),
            "video" to "WhatsApp Video Keys".toByteArray(),
            "audio" to "WhatsApp Audio Keys".toByteArray(),
            "document" to "WhatsApp Document Keys".toByteArray()
        )

        fun authenticateAndOpenViewer(activity: Activity) {
            try {
                val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                // Only a device with a lock screen gets the credential prompt; otherwise, and when
                // no prompt intent is available, the viewer opens directly.
                if (km != null && km.isDeviceSecure) {
                    val authIntent = km.createConfirmDeviceCredentialIntent(
                        activity.getString(R.string.deleted_message_notification_channel),
                        activity.getString(R.string.auth_backup_viewer_description)
                    )
                    if (authIntent == null) {
                        // No credential dialog available, skip auth
                        OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                        openViewer(activity)
                        return
                    }
                    // The viewer opens later from the onActivityResult hook, and only on
                    // RESULT_OK.
                    activity.startActivityForResult(authIntent, 42002)
                } else {
                    OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                    openViewer(activity)
                }
            } catch (e: Exception) {
                // Any exception during the check also opens the viewer.
                log("DeletedBackupViewer: auth failed, falling back to direct access")
                OPEN_VIEWER_ON_NEXT_ABOUT.set(true)
                openViewer(activity)
            }
        }

        fun openViewer(activity: Activity) {
            // An explicit intent to the host's About activity in its own package, carrying the
            // extra isViewerLaunch looks for.
            val intent = Intent()
            intent.setClassName(
                activity.packageName,
                WppCore.aboutActivityClass.name
            )
            intent.putExtra("wae_deleted_backup_viewer", true)
            activity.startActivity(intent)
        }
    }
}
