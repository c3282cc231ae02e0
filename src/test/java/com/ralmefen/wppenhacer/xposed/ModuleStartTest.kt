/*
 * Starts the module through StandInFramework with the manager app's preferences and checks what it
 * hooks and changes. It covers themed dialog restyling per theme, failure reports for features
 * that cannot be built, the manager's isModuleActive answer, lifecycle and view-attach listeners,
 * and the style DialogStyleResolver picks. StandInFramework.placedHooks lists the methods that
 * were hooked, so a test can tell whether Dialog.show was hooked at all. showHostDialog starts the
 * module before it builds the host, so the hooks are in place when the dialog shows, and then
 * renders the screen with the dialog for pixel comparisons.
 */
package com.ralmefen.wppenhacer.xposed

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.ralmefen.wppenhacer.App
import com.ralmefen.wppenhacer.xposed.core.FeatureLoader
import com.ralmefen.wppenhacer.xposed.core.ViewHookDispatcher
import com.ralmefen.wppenhacer.xposed.core.WppCore
import com.ralmefen.wppenhacer.xposed.core.WppCore.ActivityChangeState.ChangeType
import com.ralmefen.wppenhacer.xposed.features.customization.DialogStyleResolver
import com.ralmefen.wppenhacer.xposed.features.customization.ThemedDialogEngine
import com.torsazo.yukihookapi.hook.param.context.PackageContext
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import standin.StandInHostActivity

/** The module started by the stand-in framework in the stand-in host, with the manager app's settings. */
@RunWith(RobolectricTestRunner::class)
class ModuleStartTest {
    private val manager = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(manager)
    /**
     * Dialog.show found by reflection, for comparison against the framework's placed hooks.
     */
    private val dialogShow = Dialog::class.java.getMethod("show")

    /** Starts the module and the host, shows the host's dialog; returns the dialog and the host screen. */
    private fun showHostDialog(): Pair<Dialog, Bitmap> {
        StandInFramework.start(manager)
        val host = Robolectric.buildActivity(StandInHostActivity::class.java).setup().get()
        val dialog = host.showDialog()
        ShadowLooper.idleMainLooper()
        // The screen with the dialog drawn over it, so the plain and themed looks can be compared.
        return dialog to StandInHostActivity.drawScreen(host, dialog)
    }

    @Test
    fun miuixDialogsRestyleTheHostDialogOnlyWhileSwitchedOn() {
        prefs.edit().putString("active_ui_theme", "miuix").putBoolean("miuix_dialogs", false).commit()
        val (plain, plainScreen) = showHostDialog()
        // With miuix_dialogs off, Dialog.show is not hooked, and the dialog keeps its native
        // buttons and centre gravity.
        assertFalse(dialogShow in StandInFramework.placedHooks)
        assertNull(plain.window!!.decorView.findViewWithTag<View>("wp_themed_btn_row"))
        assertEquals(Gravity.CENTER, plain.window!!.attributes.gravity)

        prefs.edit().putBoolean("miuix_dialogs", true).commit()
        val (themed, themedScreen) = showHostDialog()
        assertTrue(dialogShow in StandInFramework.placedHooks)
        // The native buttons are replaced by a row of clones; MIUIX dialogs sit at the bottom.
        val row = themed.window!!.decorView.findViewWithTag<android.view.ViewGroup>("wp_themed_btn_row")
        // The cloned buttons keep the host's labels and their order.
        assertEquals(listOf("Cancel", "Delete"), (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() })
        // Only the vertical part of the gravity is compared, because other gravity bits may also
        // be set.
        assertEquals(Gravity.BOTTOM, themed.window!!.attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        assertFalse(themedScreen.sameAs(plainScreen))
    }

    @Test
    fun skeuouiDialogPaintsOnlyThePositiveButtonOfADangerousDialogRed() {
        prefs.edit().putString("active_ui_theme", "skeuoui").commit()
        val row = showHostDialog().first.window!!.decorView.findViewWithTag<android.view.ViewGroup>("wp_themed_btn_row")
        val red = (0 until row.childCount).map { row.getChildAt(it) as TextView }.filter { button ->
            val px = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888).also { button.draw(Canvas(it)) }.getPixel(4, button.height / 4)
            // A red channel above the blue one marks a red button.
            Color.red(px) > Color.blue(px)
        }
        assertEquals(listOf("Delete"), red.map { it.text.toString() })
    }

    @Test
    fun aFeatureThatFailsIsReportedWhileTheCoreStillHooks() {
        // Storing an Int where a String is read makes ThemedDialogEngine's constructor throw
        // ClassCastException.
        prefs.edit().putInt("active_ui_theme", 3).commit()
        StandInFramework.start(manager)
        // The failed feature is not loaded, but loading carries on.
        assertTrue(FeatureLoader.loaded.none { it is ThemedDialogEngine })
        val report = FeatureLoader.failureReport().lines()
        assertEquals("[Features]", report[0])
        // One "- <constructor>" entry per failing feature, in the order of the constructors' text.
        val entries = report.filter { it.startsWith("- ") }
        // The entries come back sorted by constructor text.
        assertEquals(entries.sorted(), entries)
        assertTrue("- public com.ralmefen.wppenhacer.xposed.features.customization.ThemedDialogEngine" +
            "(java.lang.ClassLoader,android.content.SharedPreferences)" in entries)
        // The report's third line names the exception class.
        assertTrue(report[2].startsWith("java.lang.ClassCastException"))
        // Activity.onResume was still hooked, so core hooking went on after the failure.
        assertTrue(android.app.Activity::class.java.getDeclaredMethod("onResume") in StandInFramework.placedHooks)
    }

    @Test
    fun theManagerAppAnswersActiveOnceTheModuleIsLoadedIntoIt() {
        StandInFramework.start(manager)
        // Kotlin callers, such as the home screen's status card, call the companion's method.
        val isModuleActive = App.Companion::class.java.getMethod("isModuleActive")
        // Before the package is dispatched, the module is not active.
        assertEquals(false, StandInFramework.call(isModuleActive, App.Companion))
        val name = manager.packageName
        // Dispatching a PackageContext for the manager's own package loads the module into it.
        XposedModuleRuntime.dispatchPackage(PackageContext(2, name, name, name, false, manager.classLoader, manager.applicationInfo, name))
        assertEquals(true, StandInFramework.call(isModuleActive, App.Companion))
    }

    @Test
    fun hostLifecycleAndViewAttachesReachTheListeners() {
        prefs.edit().putString("active_ui_theme", "ios27").commit()
        StandInFramework.start(manager)
        val changes = mutableListOf<ChangeType>()
        WppCore.addListenerActivity { _, type -> changes += type }
        val attached = mutableListOf<String>()
        val feature = FeatureLoader.loaded.first()
        // A listener that throws is logged under its feature; the next listener still hears of the view.
        ViewHookDispatcher.onAttachedToWindow(feature) { error("broken") }
        ViewHookDispatcher.onAttachedToWindow(feature) { (it as? TextView)?.let { view -> attached += view.text.toString() } }
        // The full lifecycle runs so that every change type is recorded.
        Robolectric.buildActivity(StandInHostActivity::class.java).setup().pause().stop().destroy()
        // ENDED falls between RESUMED and STOPPED, which is where the pause step runs.
        assertEquals(listOf(ChangeType.STARTED, ChangeType.RESUMED, ChangeType.ENDED, ChangeType.STOPPED, ChangeType.DESTROYED), changes)
        assertEquals("WhatsApp", attached.first())
    }

    @Test
    fun dialogStyleFollowsTheActiveThemeAndItsDialogSwitch() {
        val style = { DialogStyleResolver.resolveActiveStyle(prefs) }
        // clear removes any active_ui_theme, so the legacy ios27_enabled flag picks the theme and
        // the style is 3.
        prefs.edit().clear().putBoolean("ios27_enabled", true).commit()
        assertEquals(3, style())
        prefs.edit().putString("active_ui_theme", "skeuoui").commit()
        // skeuoui gives 5 while skeuoui_dialogs is unset.
        assertEquals(5, style())
        prefs.edit().putBoolean("skeuoui_dialogs", false).commit()
        // With skeuoui_dialogs false, the style falls back to 1.
        assertEquals(1, style())
        prefs.edit().putString("active_ui_theme", "material_expressive").commit()
        // material_expressive gives 4 even though skeuoui_dialogs is still false, so that switch
        // applies only to its own theme.
        assertEquals(4, style())
    }
}
