package com.ralmefen.wppenhacer.xposed.features.general

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull to refresh in the viewer: reloads the chats and ends the refresh indicator. */
class DeletedBackupViewerRefreshListener(
    private val first: Any?,
    private val second: Any?
) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        val controller = first as DeletedBackupViewer.ViewerController
        val layout = second as SwipeRefreshLayout
        controller.reloadThreads { layout.isRefreshing = false }
    }
}
