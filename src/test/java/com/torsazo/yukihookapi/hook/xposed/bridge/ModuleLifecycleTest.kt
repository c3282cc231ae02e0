/*
 * Tests the hook library's reload and start rules: which values checkValue accepts as reload
 * state, how restoreComponents reports failures in each phase, how RetainedValuesStore round-trips
 * its entries, and when callOnHook refuses a module. ModuleLifecycleManager's components list and
 * restoring flag are shared by the whole process, so the restore test removes its "test_" entries
 * and calls callFinishRestoreModule a second time, leaving no registered components or pending
 * failures for later tests.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge

import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.torsazo.yukihookapi.hook.xposed.YukiHookXposedModule
import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller
import com.torsazo.yukihookapi.hook.xposed.bridge.component.RetainedValuesStore
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleLifecycleManager
import com.torsazo.yukihookapi.hook.xposed.bridge.session.ModuleReloadable
import com.torsazo.yukihookapi.hook.xposed.bridge.session.state.ModuleHandoffState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hook library's module start and reload rules. */
@RunWith(RobolectricTestRunner::class)
class ModuleLifecycleTest {
    /**
     * checkValue is given this loader.
     */
    private val loader = javaClass.classLoader!!
    /**
     * callOnHook refuses a bare ApplicationInfo further down, so these fields are what let it run.
     */
    private val info = ApplicationInfo().apply { packageName = "io.github.cq61tech.whatsposed"; sourceDir = "/module.apk" }

    @Test
    fun reloadStateAllowsPlainValuesAndRejectsCyclesAndOtherTypes() {
        val shared = Bundle().apply { putString("k", "v") }
        // The same Bundle appearing twice is not treated as a cycle; String arrays, int arrays and
        // null are all accepted.
        ModuleLifecycleManager.checkValue(arrayListOf<Any?>(shared, shared, arrayOf("a"), intArrayOf(1), null), loader)
        val cyclic = arrayListOf<Any?>()
        cyclic.add(cyclic)
        // A list that contains itself is rejected with a message that mentions cycles.
        assertTrue(assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.checkValue(cyclic, loader) }.message!!.contains("cycles"))
        // arrayOf(1, 2) is a boxed Integer array, which is rejected even though a String array
        // passes.
        assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.checkValue(arrayOf(1, 2), loader) }
        assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.checkValue(java.util.LinkedList<Any>(), loader) }
        // checkValue looks inside a Bundle, so a Serializable Date stored there fails the check.
        assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.checkValue(Bundle().apply { putSerializable("s", java.util.Date()) }, loader) }
    }

    @Test
    fun restoreFailsFastInPhaseOneAndCollectsFailuresLater() {
        fun failing(phase: Int, message: String) = object : ModuleReloadable {
            override val restorePhase = phase
            override fun onRestore(appInfo: ApplicationInfo, state: ModuleHandoffState) = error(message)
        }
        val first = failing(2, "first")
        ModuleLifecycleManager.register("test_first", first)
        // Registering the same instance again under the same id is accepted, but a different
        // instance under that id throws.
        ModuleLifecycleManager.register("test_first", first)
        assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.register("test_first", failing(2, "other")) }
        ModuleLifecycleManager.register("test_second", failing(2, "second"))
        ModuleLifecycleManager.register("test_early", failing(1, "early"))
        val state = ModuleHandoffState(null)
        // A failure in phase 1 is thrown straight away, as it happens.
        assertEquals("early", assertThrows(IllegalStateException::class.java) { ModuleLifecycleManager.restoreComponents(info, state, 1) }.message)
        ModuleLifecycleManager.restoring = true
        // Failures in phase 2 are not thrown here; callFinishRestoreModule reports them as one
        // exception, with the first failure as the cause and the others suppressed.
        ModuleLifecycleManager.restoreComponents(info, state, 2)
        val thrown = assertThrows(IllegalStateException::class.java) { YukiHookModuleCaller.callFinishRestoreModule() }
        // The test components are removed before the asserts, so even a failed assert leaves none
        // of them registered.
        ModuleLifecycleManager.components.removeAll { it.id.startsWith("test_") }
        assertEquals("Module reload completed with 2 failure(s).", thrown.message)
        assertEquals("first", thrown.cause!!.message)
        assertEquals(listOf("second"), thrown.suppressed.map { it.message })
        // A second finish does not throw, because the previous call already dealt with the
        // collected failures.
        YukiHookModuleCaller.callFinishRestoreModule()
    }

    @Test
    fun retainedValuesComeBackAfterARestoreAndDuplicatesAreRefused() {
        val store = RetainedValuesStore()
        // Each entry holds four values: a store, a key, a type name and a value.
        val saved = arrayOf<Any?>(arrayOf<Any?>("prefs", "theme", "String", "ios27"), arrayOf<Any?>("prefs", "size", "Int", 3))
        store.onPrepareRestore(saved)
        assertArrayEquals(saved, store.onSaveState(true) as Array<*>)
        // Two identical entries are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { store.onPrepareRestore(arrayOf<Any?>(saved[0], saved[0])) }
    }

    @Test
    fun hookersPlacedInOnInitFailTheStart() {
        var hooked = false
        val early = object : YukiHookXposedModule {
            // encase called in onInit makes callOnHook return false, and onHook never runs.
            override fun onInit() = encase { }
            override fun onHook() { hooked = true }
        }
        assertFalse(YukiHookModuleCaller.callOnHook({ early }, info))
        assertFalse(hooked)
        val proper = object : YukiHookXposedModule {
            override fun onHook() = encase { hooked = true }
        }
        // encase called in onHook is accepted, so the start succeeds.
        assertTrue(YukiHookModuleCaller.callOnHook({ proper }, info))
        assertThrows(IllegalArgumentException::class.java) { YukiHookModuleCaller.callOnHook({ proper }, ApplicationInfo()) }
    }
}
