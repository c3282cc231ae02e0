package com.ralmefen.wppenhacer.xposed.core.devkit

import org.luckypray.dexkit.DexKitBridge

/** The DexKit bridge's lifetime: one bridge over the host's class loader, opened at the first lookup, kept until close(). */
object DexKitManager {

    /** A piece of work on the open bridge. */
    fun interface BridgeCallable {
        @Throws(Exception::class)
        fun call(bridge: DexKitBridge): Any?
    }

    private var loader: ClassLoader? = null
    private var bridge: DexKitBridge? = null

    /** Points the manager at the host's [classLoader]; a bridge open over another loader is closed. */
    @JvmStatic
    @Synchronized
    fun init(classLoader: ClassLoader) {
        if (loader !== classLoader) {
            close()
            loader = classLoader
        }
    }

    /** Runs [callable] on the bridge, opening it first if it is not open. */
    @JvmStatic
    @Synchronized
    @Throws(Exception::class)
    fun call(callable: BridgeCallable): Any? {
        val open = bridge ?: DexKitBridge.create(checkNotNull(loader) { "DexKitManager.init was not called" }, true)
            .also { bridge = it }
        return callable.call(open)
    }

    @JvmStatic
    @Synchronized
    fun close() {
        bridge?.close()
        bridge = null
    }
}
