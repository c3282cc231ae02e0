// Stand-in for the hook library's lifecycle events and gate (not served here): while a reload holds
// the gate, a framework callback that enters it waits.
package com.torsazo.yukihookapi.hook.xposed.bridge.session

import java.util.concurrent.locks.ReentrantLock

class ModuleEvents {
    @Volatile
    var gate: ModuleGate? = null
}

class ModuleGate {
    private val lock = ReentrantLock()

    fun enter(): Boolean {
        lock.lock()
        return true
    }

    fun leave() = lock.unlock()
}
