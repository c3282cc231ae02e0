@file:Suppress("UNCHECKED_CAST", "FunctionName")

package com.ralmefen.wppenhacer.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.LifecycleRegistry

/**
 * The composables of WpTheme.kt in the form that compiled callers use: the composer and the changed
 * flags last, each in its own restart group whose restart lambda is the one of the first commit
 * (HomeContentLambda, TileRestart). Java (ComposeHomeFragment) and the restart lambdas call
 * these as `WpThemeKt.X(...)`.
 */
object WpThemeKt {
    private fun Composer.restartable(key: Int, changed: Int, content: @Composable () -> Unit, restart: Any) {
        val composer = startRestartGroup(key)
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) composer.compose(content) else composer.skipToGroupEnd()
        composer.endRestartGroup()?.updateScope(restart as (Composer, Int) -> Unit)
    }

    @JvmStatic
    fun WpTheme(prefs: WpPrefs, content: Function2<Composer, Int, Any?>, composer: Composer, changed: Int) {
        composer.compose { com.ralmefen.wppenhacer.ui.compose.WpTheme(prefs) { content(androidx.compose.runtime.currentComposer, 0) } }
    }

    @JvmStatic
    fun HomeScreen(
        lifecycle: LifecycleRegistry, onOpenAppearance: () -> Unit, onOpenThemes: () -> Unit, onOpenTools: () -> Unit,
        onBattery: () -> Unit, onOpenRelease: () -> Unit, composer: Composer, changed: Int,
    ) = composer.restartable(
        -1906345410, changed,
        { com.ralmefen.wppenhacer.ui.compose.HomeScreen(lifecycle, onOpenAppearance, onOpenThemes, onOpenTools, onBattery, onOpenRelease) },
        HomeContentLambda(lifecycle, onOpenAppearance, onOpenThemes, onOpenTools, onBattery, onOpenRelease, changed, 2),
    )

    @JvmStatic
    fun HomeContent(
        lifecycle: LifecycleRegistry, onOpenAppearance: () -> Unit, onOpenThemes: () -> Unit, onOpenTools: () -> Unit,
        onBattery: () -> Unit, onOpenRelease: () -> Unit, composer: Composer, changed: Int,
    ) = composer.restartable(
        1258106383, changed,
        { com.ralmefen.wppenhacer.ui.compose.HomeContent(lifecycle, onOpenAppearance, onOpenThemes, onOpenTools, onBattery, onOpenRelease) },
        HomeContentLambda(lifecycle, onOpenAppearance, onOpenThemes, onOpenTools, onBattery, onOpenRelease, changed, 1),
    )

    /** The colours come packed, as [Color.value] in a Long. */
    @JvmStatic
    fun Tile_RakH_j8(
        modifier: Modifier, containerColor: Long, onContainerColor: Long, icon: ImageVector, title: String, summary: String,
        trailing: ImageVector?, onCustomize: () -> Unit, composer: Composer, changed: Int,
    ) = composer.restartable(
        -520368517, changed,
        { Tile(modifier, containerColor.asColor(), onContainerColor.asColor(), icon, title, summary, trailing, onCustomize) },
        TileRestart(modifier, containerColor, onContainerColor, icon, title, summary, trailing, onCustomize, changed),
    )

    /** The Themes hub (ThemesScreen.kt), restarted by ThemesScreenRestart (0 the screen, 1-3 the panels). */
    @JvmStatic
    fun ThemesScreen(prefs: ThemesPrefs, onBack: () -> Unit, composer: Composer, changed: Int) = composer.restartable(
        -1371874152, changed, { com.ralmefen.wppenhacer.ui.compose.ThemesScreen(prefs, onBack) }, ThemesScreenRestart(prefs, onBack, changed, 0),
    )

    @JvmStatic
    fun MiuixOptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit, composer: Composer, changed: Int) = composer.restartable(
        1561447270, changed, { com.ralmefen.wppenhacer.ui.compose.MiuixOptionsPanel(prefs, onOpenFloatingBar) },
        ThemesScreenRestart(prefs, onOpenFloatingBar, changed, 1),
    )

    @JvmStatic
    fun SkeuoUiOptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit, composer: Composer, changed: Int) = composer.restartable(
        -752384318, changed, { com.ralmefen.wppenhacer.ui.compose.SkeuoUiOptionsPanel(prefs, onOpenFloatingBar) },
        ThemesScreenRestart(prefs, onOpenFloatingBar, changed, 2),
    )

    @JvmStatic
    fun Ios27OptionsPanel(prefs: ThemesPrefs, onOpenFloatingBar: () -> Unit, composer: Composer, changed: Int) = composer.restartable(
        410215963, changed, { com.ralmefen.wppenhacer.ui.compose.Ios27OptionsPanel(prefs, onOpenFloatingBar) },
        ThemesScreenRestart(prefs, onOpenFloatingBar, changed, 3),
    )

    @JvmStatic
    fun ThemeToggleRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, composer: Composer, changed: Int) = composer.restartable(
        -1128707419, changed, { com.ralmefen.wppenhacer.ui.compose.ThemeToggleRow(label, checked, onChange) },
        ThemeControlLambda(label, checked, onChange, changed, 0),
    )

    /** The colour comes packed, as [Color.value] in a Long. */
    @JvmStatic
    fun BackArrowIcon_ek8zF_U(color: Long, composer: Composer, changed: Int) = composer.restartable(
        -195436851, changed, { BackArrowIcon(color.asColor()) }, RowPreviewOrBackArrow(color, changed),
    )

    @JvmStatic
    fun SkeuoUiMiniPreview(metal: Boolean, composer: Composer, changed: Int) =
        com.ralmefen.wppenhacer.ui.compose.SkeuoUiMiniPreview(metal, composer, changed)

    @JvmStatic
    fun MiuixMiniPreview(green: Boolean, composer: Composer, changed: Int) =
        com.ralmefen.wppenhacer.ui.compose.MiuixMiniPreview(green, composer, changed)
}

/** SectionCard, InfoRow, WideOutlinedButton, SwitchRow and SliderRow as compiled callers pass them. */
@JvmName("SectionCardCall")
fun SectionCard(title: String, icon: ImageVector?, content: Any, composer: Composer, changed: Int) =
    composer.compose { SectionCard(title, icon) { ComposableInvoke.invoke(content, this, androidx.compose.runtime.currentComposer, 0) } }

@JvmName("InfoRowCall")
fun InfoRow(label: String, value: String?, composer: Composer, changed: Int) =
    composer.compose { InfoRow(label, value.orEmpty()) }

@JvmName("WideOutlinedButtonCall")
fun WideOutlinedButton(text: String, icon: ImageVector?, onClick: () -> Unit, composer: Composer, changed: Int) =
    composer.compose { WideOutlinedButton(text, icon, onClick) }

/** Bit 3 of [default] leaves enabled at true. The restart lambda is the one of the first commit. */
@JvmName("SwitchRowCall")
fun SwitchRow(
    title: String, summary: String?, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit,
    composer: Composer, changed: Int, default: Int,
) {
    val restartable = composer.startRestartGroup(1633271563)
    restartable.compose { SwitchRow(title, summary, checked, if (default.given(3)) enabled else true, onCheckedChange) }
    restartable.endRestartGroup()?.updateScope(
        SwitchRestart(
            title, summary.orEmpty(), checked, enabled, onCheckedChange, changed, default,
        ) as (Composer, Int) -> Unit,
    )
}

/** Bit 5 of [default] leaves enabled at true (bit 4 is a parameter that the written calls drop). */
@JvmName("SliderRowCall")
fun SliderRow(
    title: String, value: Float, range: ClosedFloatingPointRange<Float>, suffix: String, enabled: Boolean,
    onValueChange: (Float) -> Unit, composer: Composer, changed: Int, default: Int,
) = composer.compose { SliderRow(title, value, range, suffix, if (default.given(5)) enabled else true, onValueChange) }
