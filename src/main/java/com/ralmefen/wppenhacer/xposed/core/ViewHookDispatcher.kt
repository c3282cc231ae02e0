package com.ralmefen.wppenhacer.xposed.core

import android.util.Log
import android.view.View
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.hook.factory.hook
import java.util.concurrent.CopyOnWriteArrayList

/** One hook on View.onAttachedToWindow for all features: each attached host view goes to every listener. */
object ViewHookDispatcher {
    private val listeners = CopyOnWriteArrayList<Pair<Feature, ViewListener>>()

    fun onAttachedToWindow(feature: Feature, listener: ViewListener) {
        listeners += feature to listener
    }

    internal fun start() {
        listeners.clear()
        View::class.resolve().firstMethod { name = "onAttachedToWindow"; emptyParameters() }.self.hook {
            after {
                val view = instance as View
                // One feature's failing listener is logged under its name and the others still run.
                for ((feature, listener) in listeners) runCatching { listener.onView(view) }
                    .onFailure { Log.e("WppXposed", feature.getPluginName(), it) }
            }
        }
    }

    fun interface ViewListener {
        fun onView(view: View)
    }
}
