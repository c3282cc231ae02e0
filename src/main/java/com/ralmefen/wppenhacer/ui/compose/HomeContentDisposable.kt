/*
 * Unregisters a WppVersionReceiver from its Context when the Compose DisposableEffect ends, and
 * swallows any exception, such as the receiver not being registered.
 */
package com.ralmefen.wppenhacer.ui.compose

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class HomeContentDisposable(
    scope: DisposableEffectScope,
    private val ctx: Context,
    private val receiver: WppVersionReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        runCatching { ctx.unregisterReceiver(receiver) }
    }
}
