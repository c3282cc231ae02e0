/*
 * A Runnable that applies one viewer update to a ViewerController, chosen by id: 0 builds the UI
 * and loads the backups, 1 and 2 refresh the open chat's message list, and any other id reloads
 * the backups. reloadThreads posts it with id 1 onto the UI thread.
 */
package com.ralmefen.wppenhacer.xposed.features.general

class DeletedBackupViewerTask(
    val controller: DeletedBackupViewer.ViewerController, val id: Int = 0
) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                controller.attach()
                controller.reloadThreads(null)
            }
            1 -> {
                // Does nothing while no chat is open, because messageAdapter is null then.
                controller.messageAdapter?.notifyDataSetChanged()
            }
            2 -> {
                controller.messageAdapter?.notifyDataSetChanged()
            }
            else -> {
                controller.reloadThreads(null)
            }
        }
    }
}
