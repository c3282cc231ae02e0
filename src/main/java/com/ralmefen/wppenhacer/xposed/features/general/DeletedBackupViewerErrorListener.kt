/*
 * Handles MediaPlayer errors for the backup viewer in one of two ways, chosen by id. With id 0,
 * the optional action runs; any other id shows a "download not available" toast through the
 * controller's activity, so a controller must be supplied then.
 */
package com.ralmefen.wppenhacer.xposed.features.general

import android.media.MediaPlayer
import android.widget.Toast
import com.ralmefen.wppenhacer.xposed.utils.Utils
import io.github.cq61tech.whatsposed.R

class DeletedBackupViewerErrorListener(
    private val controller: DeletedBackupViewer.ViewerController? = null,
    private val id: Int = 0,
    private val action: (() -> Unit)? = null
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (id == 0) {
            action?.invoke()
            // Returning true marks the error as handled, so MediaPlayer does not go on to call its
            // completion listener.
            return true
        }
        Utils.showToast(controller!!.activity.getString(R.string.download_not_available), Toast.LENGTH_SHORT)
        return true
    }
}
