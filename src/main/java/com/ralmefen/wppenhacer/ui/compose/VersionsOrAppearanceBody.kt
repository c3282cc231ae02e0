/*
 * Holds two three-argument functions selected by arity, each reading its inputs from the four
 * stored slots cast to the types its branch needs. Arity 0 lists the installed WhatsApp and
 * WhatsApp Business versions, marking each as unsupported or not installed, then the supported
 * version lists. Any other arity lays out the appearance screen with a back button, a title and
 * three section cards. Composable branches take
 * the composer in p1 and its changed flags in p2, and close every group or node they open before
 * returning.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.ralmefen.wppenhacer.ui.compose

import androidx.activity.compose.ManagedActivityResultLauncher
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as OffsetKt
import com.ralmefen.wppenhacer.ui.compose.LayoutCalls as RowKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as SwitchKt
import com.ralmefen.wppenhacer.ui.compose.MaterialCalls as TextKt
import androidx.compose.material3.Typography
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls
import com.ralmefen.wppenhacer.ui.compose.ThemeCalls as TypographyKt
import androidx.compose.runtime.Composer as GapComposer
import com.ralmefen.wppenhacer.ui.compose.NodeCalls as Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import io.github.cq61tech.whatsposed.R

/**
 * The field names match arity 0 only. The secondary constructors store unrelated objects in the
 * same four slots, and each branch casts the slots back to the types it expects.
 */
class VersionsOrAppearanceBody(
    val prefs: Any?,
    val wpVersion: Any?,
    val businessVersion: Any?,
    val supportedWpPackages: Any?,
    // Selects which of the bundled lambdas this instance runs
    val arity: Int
) : Function3<Any?, Any?, Any?, Any?> {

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
                            val unsupported = StringCalls.stringResource(R.string.wpui_unsupported, composer)
                            whatsAppLabel = StringBuilder(whatsAppLabel).append("  \u2022  ").append(unsupported).toString()
                        }
                        composer.end(false)
                        composer.end(false)
                    }
                    // A null label at this point means WhatsApp is not installed, so the
                    // not-installed text replaces it before InfoRow draws the row.
                    if (whatsAppLabel == null) {
                        composer.startReplaceGroup(1504093908)
                        whatsAppLabel = StringCalls.stringResource(R.string.wpui_not_installed, composer)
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
                            val unsupported = StringCalls.stringResource(R.string.wpui_unsupported, composer)
                            businessLabel = StringBuilder(businessAppVersion).append("  \u2022  ").append(unsupported).toString()
                            composer.end(false)
                        }
                    }
                    // This closes the outer Business group opened in either branch above. In the
                    // unsupported and supported cases the inner group is already closed.
                    composer.end(false)
                    if (businessLabel == null) {
                        composer.startReplaceGroup(1504102964)
                        businessLabel = StringCalls.stringResource(R.string.wpui_not_installed, composer)
                    } else {
                        composer.startReplaceGroup(1504098314)
                    }
                    composer.end(false)
                    InfoRow("WhatsApp Business", businessLabel, composer, 6)
                    // Each supported list is joined with a comma and a space, so an empty list
                    // shows an empty value.
                    InfoRow(
                        StringCalls.stringResource(R.string.wpui_supported_wpp, composer),
                        supportedWhatsApp.joinToString(", "),
                        composer,
                        0
                    )
                    InfoRow(
                        StringCalls.stringResource(R.string.wpui_supported_business, composer),
                        supportedBusiness.joinToString(", "),
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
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
                    SwitchKt.IconButton(onBack, null, false, null, null, BackIconContent, composer, 0x180000, 62)
                    val title = StringCalls.stringResource(R.string.wpui_appearance, composer)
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
                        StringCalls.stringResource(R.string.wpui_theme, composer),
                        null,
                        ThemeCalls.rememberComposableLambda(
                            -848171250,
                            ThemeAndDockSection(wpPrefs, 0),
                            composer
                        ),
                        composer,
                        384
                    )
                    SectionCard(
                        StringCalls.stringResource(R.string.wpui_font, composer),
                        null,
                        ThemeCalls.rememberComposableLambda(
                            751049271,
                            FontSection(launcher, wpPrefs, list as List<AppFonts.Option>),
                            composer
                        ),
                        composer,
                        384
                    )
                    SectionCard(
                        StringCalls.stringResource(R.string.wpui_bottom_bar, composer),
                        null,
                        ThemeCalls.rememberComposableLambda(
                            -111254890,
                            ThemeAndDockSection(wpPrefs, 1),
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
