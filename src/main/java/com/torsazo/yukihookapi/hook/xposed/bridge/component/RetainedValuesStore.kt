/*
 * Saves keyed results across a module reload and rebuilds them afterwards by flattening each entry
 * into a plain array. onSaveState copies every entry of results into such an array while holding
 * this object's lock. onPrepareRestore checks the whole saved array first and then replaces
 * results under the same lock.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.component

import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleEvents
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleReloadable

import kotlin.jvm.javaPrimitiveType

internal class RetainedValuesStore : ModuleReloadable {

    private val values = mutableSetOf<RetainedResult>()
    private val results = mutableMapOf<Slot, SavedResult>()

    override fun onAttach(events: ModuleEvents) {}

    /**
     * The reload flag is not read, and an empty results map gives an empty outer array rather than
     * null.
     */
    override fun onSaveState(reload: Boolean): Any? {
        return synchronized(this) {
            results.values
                .map { arrayOf<Any?>(it.slot.scope, it.slot.key, it.type, it.value) }
                .toTypedArray<Array<Any?>>()
        }
    }

    override fun onPrepareRestore(savedState: Any?) {
        // A null or non-array state throws here, before results is touched.
        val state = savedState as? Array<*> ?: throw IllegalArgumentException("Missing retained value state.")
        // Each saved entry is laid out as [scope, key, type, value].
        val restored = buildMap {
            state.forEach { entry ->
                val saved = entry as? Array<*> ?: throw IllegalArgumentException("Invalid retained value state.")
                // The size is checked before indexing, so a short entry throws this message
                // instead of an index error.
                if (saved.size != 4)
                    throw IllegalArgumentException("Invalid retained value state.")
                val savedScope = saved[0] as? String ?: throw IllegalArgumentException("Invalid retained value state.")
                val savedKey = saved[1] as? String ?: throw IllegalArgumentException("Invalid retained value state.")
                val savedType = saved[2] as? String ?: throw IllegalArgumentException("Invalid retained value state.")
                val slot = Slot(savedScope, savedKey)
                // Only scope, key and type are type-checked, so the value at index 3 may be null
                // or any object.
                val savedResult = SavedResult(slot, savedType, saved[3])
                // Slot is a data class, so entries with equal scope and key collide even when type
                // or value differ.
                if (containsKey(slot))
                    throw IllegalArgumentException("Duplicate retained value key '$savedKey' in scope '$savedScope'")
                put(slot, savedResult)
            }
        }
        // Because the map is built first, a bad entry leaves the previous results unchanged.
        synchronized(this) {
            results.clear()
            results.putAll(restored)
        }
    }

    data class Slot(val scope: String, val key: String)

    data class SavedResult(val slot: Slot, val type: String, val value: Any?)

    private companion object {

        /** Container types, resolved to their primitive class where one exists. */
        private val containerTypes = setOf<Class<*>>(
            Iterable::class.javaPrimitiveType ?: Iterable::class.java,
            Collection::class.javaPrimitiveType ?: Collection::class.java,
            List::class.javaPrimitiveType ?: List::class.java,
            Set::class.javaPrimitiveType ?: Set::class.java,
            Map::class.javaPrimitiveType ?: Map::class.java,
        )
    }
}
