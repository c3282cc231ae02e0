/*
 * Long-press handler for the chat list: pressing a chat offers to restore or permanently delete
 * all of its backed-up messages. The choice goes to the controller's restoreOrDeleteListener with
 * restore at index 0, which then reloads the lists.
 */
package com.ralmefen.wppenhacer.xposed.features.general

import android.view.View
import android.widget.AdapterView
import com.ralmefen.wppenhacer.xposed.core.components.AlertDialogWpp
import io.github.cq61tech.whatsposed.R

class DeletedBackupViewerItemLongClickListener(private val controller: DeletedBackupViewer.ViewerController, private val adapter: DeletedBackupViewer.ViewerController.ChatListAdapter) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        // Rows come from the adapter given here. popFolder installs this listener again with the
        // chat adapter whenever it returns to the chat list.
        val row = adapter.rows[position]
        if (row is DeletedBackupViewer.ChatThread) {
            val context = controller.activity
            val actions = arrayOf<CharSequence>(
                context.getString(R.string.restore_all_messages),
                context.getString(R.string.delete_all_permanently)
            )
            AlertDialogWpp(context)
                .setTitle(controller.resolveContactName(row.chatKey))
                .setItems(actions, controller.restoreOrDeleteListener(row, 0))
                .show()
        }
        // Always consumes the long press, so no ordinary click follows it.
        return true
    }
}
