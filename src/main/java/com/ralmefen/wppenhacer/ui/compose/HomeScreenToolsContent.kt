/*
 * Supplies the body of the Home screen's tools card. It shows a summary text and a button that
 * calls onOpenTools. A battery button is added only while batteryOptimized is false.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import io.github.cq61tech.whatsposed.R

internal class HomeScreenToolsContent(
    private val colorScheme: ColorScheme,
    private val onOpenTools: () -> Unit,
    private val batteryOptimized: Boolean,
    private val onBatteryClick: () -> Unit,
) {
    /**
     * The lambda is built once for each instance and reads fixed constructor values, so showing or
     * hiding the battery button after batteryOptimized changes needs a new instance.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        val summary = stringResource(R.string.wpui_tools_summary)
        val bodyMedium = MaterialTheme.typography.bodyMedium
        Text(text = summary, color = colorScheme.onSurfaceVariant, style = bodyMedium)
        WideOutlinedButton(
            stringResource(R.string.wpui_open_tools),
            null,
            onOpenTools,
        )
        if (!batteryOptimized) {
            // The click is passed straight to onBatteryClick; this class keeps no state of its
            // own.
            WideOutlinedButton(
                stringResource(R.string.wpui_battery),
                null,
                onBatteryClick,
            )
        }
    }
}
