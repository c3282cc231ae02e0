/*
 * Runnable that re-syncs the controller to its selected item, passing true when classId is 0 or 1
 * and false for any other value.
 */
package com.ralmefen.wppenhacer.xposed.features.customization

import com.ralmefen.wppenhacer.xposed.features.customization.FloatingBottomBar.SkeuoDockDragController

class SkeuoDockDragControllerRunnable(
    val controller: SkeuoDockDragController,
    val classId: Int
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> controller.syncToSelected(true)
            1 -> controller.syncToSelected(true)
            else -> controller.syncToSelected(false)
        }
    }
}
