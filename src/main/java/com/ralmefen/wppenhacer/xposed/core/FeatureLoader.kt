package com.ralmefen.wppenhacer.xposed.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.ralmefen.wppenhacer.WppXposedFunctions
import com.ralmefen.wppenhacer.xposed.features.customization.ChatFloatingTools
import com.ralmefen.wppenhacer.xposed.features.customization.CustomThemeV2
import com.ralmefen.wppenhacer.xposed.features.customization.FloatingBottomBar
import com.ralmefen.wppenhacer.xposed.features.customization.IOS27Theme
import com.ralmefen.wppenhacer.xposed.features.customization.LiquidGlassChat
import com.ralmefen.wppenhacer.xposed.features.customization.MIUIxTheme
import com.ralmefen.wppenhacer.xposed.features.customization.MaterialExpressive
import com.ralmefen.wppenhacer.xposed.features.customization.ThemedDialogEngine
import com.ralmefen.wppenhacer.xposed.features.general.DeletedBackupViewer
import com.ralmefen.wppenhacer.xposed.features.others.MenuHome
import com.ralmefen.wppenhacer.xposed.utils.Utils
import com.ralmefen.wppenhacer.xposed.core.devkit.DexKitManager
import com.ralmefen.wppenhacer.xposed.features.media.ChatVideoPlayerPro
import com.ralmefen.wppenhacer.xposed.features.others.StatusPlaybackControls
import com.torsazo.yukihookapi.hook.xposed.bridge.XposedModuleRuntime
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member

/** Creates every feature in the host app and has it place its hooks; a failing feature is reported, not fatal. */
@Suppress("UNCHECKED_CAST")
object FeatureLoader {
    private val FEATURES = listOf<Class<out Feature>>(
        ThemedDialogEngine::class.java, MenuHome::class.java, DeletedBackupViewer::class.java, IOS27Theme::class.java,
        ChatFloatingTools::class.java, MIUIxTheme::class.java, CustomThemeV2::class.java, FloatingBottomBar::class.java,
        MaterialExpressive::class.java,
        StatusPlaybackControls::class.java, ChatVideoPlayerPro::class.java,
        LiquidGlassChat::class.java,
    )

    /** The module's own app, for its assets. */
    var moduleContext: Context? = null
        private set

    /** The features that loaded at the last start, and the ones that failed with their error. */
    val loaded = mutableListOf<Feature>()
    val failures = mutableListOf<Pair<Member, Throwable>>()

    fun start(host: Application, loader: ClassLoader, prefs: SharedPreferences) {
        Utils.host = host
        moduleContext = host.createPackageContext(XposedModuleRuntime.modulePackageName, Context.CONTEXT_IGNORE_SECURITY)
        loaded.clear()
        failures.clear()
        WppCore.hostLoader = loader
        WppCore.start()
        ViewHookDispatcher.start()
        val failed = mutableListOf<Pair<IndexedValue<Constructor<out Feature>>, Throwable>>()
        for (feature in FEATURES.map { it.getConstructor(ClassLoader::class.java, SharedPreferences::class.java) }.withIndex()) {
            try {
                loaded += feature.value.newInstance(loader, prefs).apply { doHook() }
            } catch (e: Throwable) {
                failed += feature to ((e as? InvocationTargetException)?.targetException ?: e)
            }
        }
        // The features have made their lookups; the finder's results stay cached.
        DexKitManager.close()
        // The failing features are reported in the order of their constructors' text (WppXposedFunctions id 3).
        failed.sortedBy(WppXposedFunctions(3) as (Pair<IndexedValue<Constructor<out Feature>>, Throwable>) -> String)
            .mapTo(failures) { (feature, error) -> feature.value to error }
        if (failures.isNotEmpty()) Log.e("WppXposed", failureReport())
    }

    /** "[Features]", then for each failure "- <constructor>" and the error's stack trace (WppXposedFunctions ids 4 and 11). */
    fun failureReport(): String = WppXposedFunctions(4)("Features" to failures.toList()) as String
}
