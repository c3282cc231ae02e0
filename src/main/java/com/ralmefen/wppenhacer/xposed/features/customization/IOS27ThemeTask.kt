/*
 * Runs a wrapped IOS27ThemeAction as a Runnable and discards its result.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

internal class IOS27ThemeTask(
    private val fn: IOS27ThemeAction,
    val classId: Int,
) : Runnable {
    override fun run() {
        fn.invoke()
    }
}
