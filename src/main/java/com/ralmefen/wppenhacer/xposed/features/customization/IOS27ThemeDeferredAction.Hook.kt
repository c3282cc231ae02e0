// Kind 1 of IOS27ThemeDeferredAction, moved out of it: hook-framework internals that R8 merged into the
// class (a hook placed through the framework's bridge, its failure reported). Left out of the build
// (build/leave-out.txt): FileLock, DefaultSocket and ClassicHookerBridge have no such members here.
package com.ralmefen.wppenhacer.xposed.features.customization

import androidx.room.concurrent.FileLock

import com.torsazo.yukihookapi.runtime.bridge.hooker.ClassicHookerBridge
import com.torsazo.yukihookapi.runtime.bridge.hooker.HookPoint

import okio.internal.DefaultSocket

internal class IOS27ThemeDeferredAction {
    /**
     * Kind 1 stores method in the second field and priority in intArg, so the argument order
     * differs from the field order.
     */
    constructor(
        socket: DefaultSocket,
        method: HookPoint.Executable,
        priority: Int,
        manager: ClassicHookerBridge,
        hookId: String?,
    ) : this(1, socket, priority, method, manager, hookId)

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                val socket = first as DefaultSocket
                val method = second as HookPoint.Executable
                val priority = intArg
                val manager = third as ClassicHookerBridge
                // Without a hookId, one is resolved from the socket for this method. A failure is
                // reported first and then rethrown.
                val hookId = fourth as String?

                return runCatching {
                    (socket.socket as FileLock).hook(method, priority, manager, hookId ?: socket.resolveNextId(method))
                }.onFailure { throwable ->
                    (socket.closeBits as FileLock).reportFailure(throwable)
                }.getOrThrow()
            }
        }
    }
}
