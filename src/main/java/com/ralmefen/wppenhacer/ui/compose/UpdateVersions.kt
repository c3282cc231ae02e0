package com.ralmefen.wppenhacer.ui.compose

/** Version names of the update check: the local "0.7.9 (2B93C681)" and release tags such as "v0.8.0". */
internal object UpdateVersions {
    /** The dotted number of a version name: "v0.8.0" and "0.8.0 (1A2B3C4D)" both give "0.8.0". */
    fun cleanVersion(version: String): String =
        Regex("\\d+(\\.\\d+)*").find(version)?.value ?: version.trim()

    /** True when [remote] is a higher dotted number than [local]; missing parts count as 0. */
    fun isRemoteNewer(remote: String, local: String): Boolean {
        val r = cleanVersion(remote).split('.').map { it.toIntOrNull() ?: 0 }
        val l = cleanVersion(local).split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(r.size, l.size)) {
            val a = r.getOrElse(i) { 0 }
            val b = l.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }
}
