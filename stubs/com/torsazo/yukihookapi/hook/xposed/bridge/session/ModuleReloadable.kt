// Stand-in for the hook library's reloadable component (not served here): what ModuleLifecycleManager
// calls on each registered component across a module reload.
package com.torsazo.yukihookapi.hook.xposed.bridge.session

import android.content.pm.ApplicationInfo
import com.torsazo.yukihookapi.hook.xposed.bridge.session.state.ModuleHandoffState

interface ModuleReloadable {
    val restorePhase: Int get() = 1
    val requiresMainThread: Boolean get() = false

    fun onAttach(events: ModuleEvents) {}

    fun onPrepareReload() {}

    fun onSaveState(reload: Boolean): Any? = null

    fun onPrepareRestore(savedState: Any?) {}

    fun onRestore(appInfo: ApplicationInfo, state: ModuleHandoffState) {}

    fun onDispose() {}
}
