// Stand-in for the Xposed framework and for the start of the host app's process, neither of which can
// be had here. As the framework it reads the module's META-INF/xposed/java_init.list, creates each
// entry, attaches itself and calls the entry's load and package-ready callbacks for the host package;
// it keeps the hooks the module places and runs them whenever the host calls a hooked method through
// call(). As the host's process it creates the host's Application and starts it through call().
package standin

import android.app.Application
import android.app.Instrumentation
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.util.Log
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface.ModuleLoadedParam
import io.github.libxposed.api.XposedModuleInterface.PackageLoadedParam
import io.github.libxposed.api.XposedModuleInterface.PackageReadyParam
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Member
import java.lang.reflect.Method

object StandInFramework : XposedInterface {
    /** The package that the stand-in host plays: the host app that the module's code names. */
    const val HOST_PACKAGE = "com.whatsapp"

    private val hooks = LinkedHashMap<Member, MutableList<XposedInterface.Hooker>>()
    private lateinit var managerContext: Context

    /** Each hooked member, in the order the hooks were placed. */
    val placedHooks: List<Member> get() = hooks.keys.toList()

    /** Loads the module into a fresh host process and starts the host's Application; the manager app gives the settings. */
    fun start(manager: Context): Application {
        hooks.clear()
        managerContext = manager
        val loader = StandInFramework::class.java.classLoader!!
        val moduleInfo = ApplicationInfo(manager.applicationInfo).apply { if (sourceDir == null) sourceDir = manager.packageCodePath }
        val hostInfo = ApplicationInfo().apply { packageName = HOST_PACKAGE; processName = HOST_PACKAGE }
        val entries = loader.getResourceAsStream("META-INF/xposed/java_init.list")!!.bufferedReader().readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        for (name in entries) {
            val module = Class.forName(name, true, loader).getDeclaredConstructor().newInstance() as XposedModule
            module.attachFramework(this, moduleInfo)
            module.onModuleLoaded(ModuleLoadedParam(HOST_PACKAGE))
            module.onPackageLoaded(PackageLoadedParam(HOST_PACKAGE))
            module.onPackageReady(PackageReadyParam(HOST_PACKAGE, hostInfo, true, loader))
        }
        val host = Instrumentation.newApplication(Application::class.java, manager)
        call(Instrumentation::class.java.getMethod("callApplicationOnCreate", Application::class.java), Instrumentation(), host)
        return host
    }

    override fun hook(origin: Member, hooker: XposedInterface.Hooker) {
        hooks.getOrPut(origin) { mutableListOf() } += hooker
    }

    override fun getRemotePreferences(group: String): SharedPreferences =
        managerContext.getSharedPreferences(group, Context.MODE_PRIVATE)

    /**
     * The host calls [method] through the framework: the before callbacks in the order they were placed,
     * then [original] (the real method unless a before callback set a result), then the after callbacks
     * in reverse order. A failing callback is logged and the call goes on, as in a framework.
     */
    fun call(
        method: Method,
        thisObject: Any?,
        vararg args: Any?,
        original: (Array<Any?>) -> Any? = { method.isAccessible = true; method.invoke(thisObject, *it) },
    ): Any? {
        val hookers = hooks[method].orEmpty().toList()
        val call = XposedInterface.HookedCall(method, thisObject, arrayOf(*args))
        for (hooker in hookers) runCatching { hooker.before(call) }.onFailure { Log.e("StandInFramework", "before $method", it) }
        if (!call.skipOriginal) {
            try {
                call.result = original(call.args)
            } catch (e: InvocationTargetException) {
                call.throwable = e.targetException
            } catch (e: Throwable) {
                call.throwable = e
            }
        }
        for (hooker in hookers.asReversed()) runCatching { hooker.after(call) }.onFailure { Log.e("StandInFramework", "after $method", it) }
        call.throwable?.let { throw it }
        return call.result
    }
}
