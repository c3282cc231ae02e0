/*
 * Holds four three-argument functions selected by arity, each reading its inputs from the four
 * stored slots cast to the types its branch needs. Arity 0 lists the installed WhatsApp and
 * WhatsApp Business versions, marking each as unsupported or not installed, then the supported
 * version lists. Arity 1 draws a context menu item after checking its label, and arity 2 builds
 * and returns a blinking-cursor modifier for a legacy text field. Any other arity lays out the
 * appearance screen with a back button, a title and three section cards. Composable branches take
 * the composer in p1 and its changed flags in p2, and close every group or node they open before
 * returning.
 */
package com.ralmefen.wppenhacer.ui.compose

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuPopupPositionProviderKt
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.material3.SwitchKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.`ThumbNode$onAttach$1`
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.LaunchedEffectImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.internal.`NavControllerImpl$$ExternalSyntheticLambda8`
import androidx.tracing.Trace
import io.github.cq61tech.whatsposed.R

/**
 * The field names match arity 0 only. The secondary constructors store unrelated objects in the
 * same four slots, and each branch casts the slots back to the types it expects.
 */
class HomeScreenKtExternalSyntheticLambda8(
    val prefs: Any?,
    val wpVersion: Any?,
    val businessVersion: Any?,
    val supportedWpPackages: Any?,
    // Selects which of the bundled lambdas this instance runs
    val arity: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Stores label, scope, leadingIcon and onClick in the four slots in that order, and fixes
     * arity 1.
     */
    constructor(
        label: Function2<*, *, *>,
        scope: ContextMenuScope,
        leadingIcon: Function3<*, *, *, *>,
        onClick: Function0<*>
    ) : this(label, scope, leadingIcon, onClick, 1)

    /**
     * Produces arity 3, which lands in the else branch. onBack goes to prefs and the WpPrefs to
     * wpVersion, but list is stored in businessVersion and launcher in supportedWpPackages, so the
     * last two arguments swap places.
     */
    constructor(
        onBack: Function0<*>,
        prefs: WpPrefs,
        launcher: ManagedActivityResultLauncher<*, *>,
        list: List<*>
    ) : this(onBack, prefs, list, launcher, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        when (this.arity) {
            0 -> {
                // Installed WhatsApp / WhatsApp Business versions and the supported version lists
                var whatsAppLabel = this.prefs as String?
                val businessAppVersion = this.wpVersion as String?
                val supportedWhatsApp = this.businessVersion as List<String>
                val supportedBusiness = this.supportedWpPackages as List<String>
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // Bits 0 and 4 of the flags decide skipping. A masked value of 16 (only bit 4 set)
                // lets the composer skip, while anything else, such as 17, runs the body.
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    // Every branch opens a replace group with its own key and closes it, so the
                    // composer sees a consistent group structure whichever path runs.
                    if (whatsAppLabel == null) {
                        composer.startReplaceGroup(-617861880)
                        composer.end(false)
                        whatsAppLabel = null
                    } else {
                        composer.startReplaceGroup(-617861879)
                        // isSupportedVersion decides whether the version is shown alone or with a
                        // suffix. An unlisted version becomes the version, two spaces, a bullet,
                        // two spaces and the unsupported text.
                        if (isSupportedVersion(whatsAppLabel, supportedWhatsApp)) {
                            composer.startReplaceGroup(-358661124)
                        } else {
                            composer.startReplaceGroup(-358660816)
                            val unsupported = Trace.stringResource(R.string.wpui_unsupported, composer)
                            whatsAppLabel = StringBuilder(whatsAppLabel).append("  \u2022  ").append(unsupported).toString()
                        }
                        composer.end(false)
                        composer.end(false)
                    }
                    // A null label at this point means WhatsApp is not installed, so the
                    // not-installed text replaces it before InfoRow draws the row.
                    if (whatsAppLabel == null) {
                        composer.startReplaceGroup(1504093908)
                        whatsAppLabel = Trace.stringResource(R.string.wpui_not_installed, composer)
                    } else {
                        composer.startReplaceGroup(1504089258)
                    }
                    composer.end(false)
                    InfoRow("WhatsApp", whatsAppLabel, composer, 6)
                    // The value stays null when the Business version is null, which selects the
                    // not-installed text below. A supported version is copied unchanged.
                    var businessLabel: String? = null
                    if (businessAppVersion == null) {
                        composer.startReplaceGroup(-617581144)
                    } else {
                        composer.startReplaceGroup(-617581143)
                        if (isSupportedVersion(businessAppVersion, supportedBusiness)) {
                            composer.startReplaceGroup(1122880743)
                            composer.end(false)
                            businessLabel = businessAppVersion
                        } else {
                            composer.startReplaceGroup(1122881051)
                            val unsupported = Trace.stringResource(R.string.wpui_unsupported, composer)
                            businessLabel = StringBuilder(businessAppVersion).append("  \u2022  ").append(unsupported).toString()
                            composer.end(false)
                        }
                    }
                    // This closes the outer Business group opened in either branch above. In the
                    // unsupported and supported cases the inner group is already closed.
                    composer.end(false)
                    if (businessLabel == null) {
                        composer.startReplaceGroup(1504102964)
                        businessLabel = Trace.stringResource(R.string.wpui_not_installed, composer)
                    } else {
                        composer.startReplaceGroup(1504098314)
                    }
                    composer.end(false)
                    InfoRow("WhatsApp Business", businessLabel, composer, 6)
                    // Each supported list is joined with a comma and a space, so an empty list
                    // shows an empty value.
                    InfoRow(
                        Trace.stringResource(R.string.wpui_supported_wpp, composer),
                        supportedWhatsApp.joinToString(", "),
                        composer,
                        0
                    )
                    InfoRow(
                        Trace.stringResource(R.string.wpui_supported_business, composer),
                        supportedBusiness.joinToString(", "),
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val label = this.prefs as Function2<GapComposer, Int, String>
                val scope = this.wpVersion as ContextMenuScope
                val leadingIcon = this.businessVersion as Function3<*, *, *, *>
                val onClick = this.supportedWpPackages as Function0<*>
                val colors = p0 as ContextMenuColors
                val composer = p1 as GapComposer
                var modifier = p2 as Int
                // When the caller gave no change information for colors (bits 1 and 2 clear), it
                // is compared with the remembered value: 4 marks it changed, 2 marks it the same.
                if ((modifier and 6) == 0) {
                    modifier = modifier or if (composer.changed(colors)) 4 else 2
                }
                // Skipping is allowed only when bits 0, 1 and 4 mask to 18, meaning colors is
                // unchanged and no run is forced.
                if (composer.shouldExecute(modifier and 1, (modifier and 0x13) != 18)) {
                    // The label is a composable lambda called here for its text. A blank result,
                    // for example only spaces, throws IllegalStateException before anything is
                    // drawn.
                    val type = label.invoke(composer, 0)
                    if (type.isBlank()) {
                        InlineClassHelperKt.throwIllegalStateException("Label must not be blank")
                    }
                    // Shifting by 9 and masking with 0x1c00 moves the colors flag bits into the
                    // slot the callee reads. For example, flags of 4 become 0x800.
                    ContextMenuPopupPositionProviderKt.`_lambda$_1571120048`.invoke(
                        type,
                        true,
                        colors,
                        leadingIcon,
                        onClick,
                        composer,
                        (modifier shl 9) and 0x1c00
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val color = this.prefs as SolidColor
                val state = this.wpVersion as LegacyTextFieldState
                val value = this.businessVersion as TextFieldValue
                val selection = value.selection
                val mapping = this.supportedWpPackages as OffsetMapping
                val modifier = p0 as Modifier
                val composer = p1 as GapComposer
                var result: Modifier = Modifier.Companion
                composer.startReplaceGroup(-84507373)
                // The cursor animation state is remembered and rebuilt only when
                // LocalCursorBlinkEnabled changes or no value has been stored yet.
                val blinkEnabled = composer.consume(CompositionLocalsKt.LocalCursorBlinkEnabled) as Boolean
                val blinkChanged = composer.changed(blinkEnabled)
                var cachedState = composer.rememberedValue()
                val empty = Composer.Empty
                if (blinkChanged || cachedState === empty) {
                    cachedState = CursorAnimationState(blinkEnabled)
                    composer.updateRememberedValue(cachedState)
                }
                val cursorAnimationState = cachedState as CursorAnimationState
                // A color value of 16 means the cursor color is unspecified
                val colorSpecified = color.value != 16L
                // The cursor is drawn only when the window is focused, the field has focus, the
                // selection is collapsed (start equals end) and a color is given. Otherwise an
                // empty group is emitted and plain Modifier.Companion is returned.
                if ((composer.consume(CompositionLocalsKt.LocalWindowInfo) as WindowInfo).isWindowFocused &&
                    state.hasFocus && TextRange.getCollapsed_impl(selection) && colorSpecified
                ) {
                    composer.startReplaceGroup(-707487962)
                    val annotatedString = value.annotatedString
                    val range = TextRange(selection)
                    val animationChanged = composer.changedInstance(cursorAnimationState)
                    // The blink task is remembered per cursor state instance and rebuilt when that
                    // instance changes.
                    var cachedTask = composer.rememberedValue()
                    if (animationChanged || cachedTask === empty) {
                        cachedTask = `ThumbNode$onAttach$1`(cursorAnimationState, null, 6)
                        composer.updateRememberedValue(cachedTask)
                    }
                    val blinkTask = cachedTask as Function2<*, *, *>
                    val applyCoroutineContext = composer.applyCoroutineContext
                    // A new LaunchedEffectImpl is stored whenever the text or the selection range
                    // changes, so each edit restarts the blink task.
                    val textChanged = composer.changed(annotatedString) or composer.changed(range)
                    val cachedEffect = composer.rememberedValue()
                    if (textChanged || cachedEffect === empty) {
                        composer.updateRememberedValue(LaunchedEffectImpl(applyCoroutineContext, blinkTask))
                    }
                    // The draw lambda captures all five inputs, so it is rebuilt when any of them
                    // changes and never draws with stale values.
                    val drawChanged = composer.changedInstance(cursorAnimationState) or
                        composer.changedInstance(mapping) or
                        composer.changed(value) or
                        composer.changedInstance(state) or
                        composer.changed(color)
                    var cachedDraw = composer.rememberedValue()
                    if (drawChanged || cachedDraw === empty) {
                        val drawCursor = `NavControllerImpl$$ExternalSyntheticLambda8`(
                            cursorAnimationState, mapping, value, state, color, 3
                        )
                        composer.updateRememberedValue(drawCursor)
                        cachedDraw = drawCursor
                    }
                    // The cursor drawing is chained onto the incoming modifier p0, and the
                    // combined modifier becomes the return value.
                    result = ClipKt.drawWithContent(modifier, cachedDraw as Function1<*, *>)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-705473241)
                    composer.end(false)
                }
                // Closes the outer group opened with key -84507373, on both the drawing and
                // non-drawing paths.
                composer.end(false)
                return result
            }
            else -> {
                // launcher comes from supportedWpPackages and list from businessVersion, matching
                // the swapped order in the secondary constructor.
                val onBack = this.prefs as Function0<*>
                val wpPrefs = this.wpVersion as WpPrefs
                val launcher = this.supportedWpPackages as ManagedActivityResultLauncher<*, *>
                val list = this.businessVersion as List<*>
                val composer = p1 as GapComposer
                val intValue = p2 as Int
                // Uses the same skip rule as arity 0: a masked value of 16 lets the composer jump
                // to the group end.
                if (composer.shouldExecute(intValue and 1, (intValue and 0x11) != 16)) {
                    // The header is a start-aligned row, vertically centered, holding the back
                    // button and the title.
                    val measurePolicy = RowKt.rowMeasurePolicy(
                        OffsetKt.Start,
                        Alignment.Companion.CenterVertically,
                        composer,
                        48
                    )
                    val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializedModifier = AbsoluteAlignment.materializeModifier(composer, Modifier.Companion)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)
                    // The back button calls onBack; its icon content is a fixed composable lambda.
                    SwitchKt.IconButton(onBack, null, false, null, null, `_lambda$_177751708`, composer, 0x180000, 62)
                    val title = Trace.stringResource(R.string.wpui_appearance, composer)
                    val headlineMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).headlineMedium
                    TextKt.Text_Nvy7gAk(
                        title, null, 0L, 0L, FontWeight.Companion.Bold, 0L, null, 0L, 0, false, 0, 0,
                        headlineMedium, composer, 0x180000, 0, 131006
                    )
                    // end(true) closes the header row node, so the section cards that follow are
                    // placed outside the row.
                    composer.end(true)
                    // Each card receives its content as a remembered composable lambda under a
                    // fixed key. The theme and bottom bar cards use the same lambda class with the
                    // shared WpPrefs and selectors 0 and 1, while the font card also receives the
                    // launcher and the list.
                    SectionCard(
                        Trace.stringResource(R.string.wpui_theme, composer),
                        null,
                        Thread_jvmKt.rememberComposableLambda(
                            -848171250,
                            AppearanceScreenKtExternalSyntheticLambda3(wpPrefs, 0),
                            composer
                        ),
                        composer,
                        384
                    )
                    SectionCard(
                        Trace.stringResource(R.string.wpui_font, composer),
                        null,
                        Thread_jvmKt.rememberComposableLambda(
                            751049271,
                            AppearanceScreenKtExternalSyntheticLambda4(launcher, wpPrefs, list),
                            composer
                        ),
                        composer,
                        384
                    )
                    SectionCard(
                        Trace.stringResource(R.string.wpui_bottom_bar, composer),
                        null,
                        Thread_jvmKt.rememberComposableLambda(
                            -111254890,
                            AppearanceScreenKtExternalSyntheticLambda3(wpPrefs, 1),
                            composer
                        ),
                        composer,
                        384
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
