// Stand-in for the hook library's package context (not served here): the package that the framework
// hands to the module's hookers. processType: 1 zygote, 2 package, 3 system server.
package com.torsazo.yukihookapi.hook.param.context

import android.content.pm.ApplicationInfo

data class PackageContext(
    val processType: Int,
    val packageName: String,
    val processName: String,
    val appProcessName: String,
    val isFirstPackage: Boolean,
    val appClassLoader: ClassLoader,
    val appInfo: ApplicationInfo?,
    val appPackageName: String?,
)
