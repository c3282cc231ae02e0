package com.ralmefen.wppenhacer.xposed.core

import android.app.Activity
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.factory.hook
import java.util.concurrent.CopyOnWriteArrayList

/** The host app as the features see it: its activities' lifecycle, told to each listener. */
object WppCore {
    private val activityListeners = CopyOnWriteArrayList<ActivityChangeState>()

    fun addListenerActivity(listener: ActivityChangeState) {
        activityListeners += listener
    }

    /** The host app's class loader, set by FeatureLoader. */
    internal var hostLoader: ClassLoader = WppCore::class.java.classLoader!!

    /** The host's About screen, which the deleted backup viewer takes over. */
    val aboutActivityClass: Class<*> get() = Class.forName("com.whatsapp.settings.About", false, hostLoader)

    /** Hooks the lifecycle callbacks of every host activity; FeatureLoader calls it before the features. */
    internal fun start() {
        activityListeners.clear()
        for (type in ActivityChangeState.ChangeType.entries) {
            Activity::class.resolve().firstMethod { name = type.callback; emptyParameters() }.self.hook {
                after { activityListeners.forEach { it.onChange(instance as Activity, type) } }
            }
        }
    }

    fun interface ActivityChangeState {
        fun onChange(activity: Activity, changeType: ChangeType)

        /** ENDED: the activity left the foreground (onPause). */
        enum class ChangeType(internal val callback: String) {
            STARTED("onStart"), RESUMED("onResume"), ENDED("onPause"), STOPPED("onStop"), DESTROYED("onDestroy")
        }
    }
}
