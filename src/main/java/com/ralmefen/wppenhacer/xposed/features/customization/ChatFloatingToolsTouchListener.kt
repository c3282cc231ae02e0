package com.ralmefen.wppenhacer.xposed.features.customization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

internal class ChatFloatingToolsTouchListener(private val state: ChatFloatingTools.ActivityState, private val downRawX: Ref.FloatRef, private val downRawY: Ref.FloatRef, private val viewStartX: Ref.FloatRef, private val viewStartY: Ref.FloatRef, private val moved: Ref.BooleanRef, private val touchSlop: Float, private val tools: ChatFloatingTools, private val activity: Activity, private val parent: ViewGroup) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        fun dpf(v: Float) = ChatFloatingTools.dpf(activity, v)

        // While the panel is expanded, touches are not consumed here, so they reach the panel's
        // buttons and the scrim and the bubble cannot be dragged.
        if (state.expanded) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX.element = event.rawX
                downRawY.element = event.rawY
                viewStartX.element = view.x
                viewStartY.element = view.y
                moved.element = false
                // Returning true on DOWN is required to receive the MOVE and UP events that
                // follow.
                view.animate().scaleX(0.92f).scaleY(0.92f).setDuration(90L).start()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates are used because view.x changes during the drag. Offsets
                // relative to the view would shift under the finger.
                val dx = event.rawX - downRawX.element
                val dy = event.rawY - downRawY.element
                // Below the touch slop the gesture still counts as a tap. Once passed, moved stays
                // true until the next DOWN.
                if (!moved.element && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                    moved.element = true
                    view.animate().scaleX(1.04f).scaleY(1.04f).setDuration(110L).start()
                }
                if (moved.element) {
                    val margin = dpf(6f)
                    // The upper bound is floored at the margin so coerceIn always gets min <= max,
                    // even when the parent is narrower than the view. An empty range would throw.
                    // Example: parent 1080px, view 150px, density 3 gives margin 18 and maxX 912.
                    val maxX = ((parent.width - view.width - margin).let {
                        if (it < margin) margin else it
                    }).toFloat()
                    // Vertically the bubble is kept at least 64dp from the top and 64dp from the
                    // bottom. The floor on maxY keeps the range valid on short parents.
                    val maxY = ((parent.height - view.height - dpf(64f)).let {
                        if (it < dpf(64f)) dpf(64f) else it
                    }).toFloat()
                    view.x =
                        (viewStartX.element + dx).coerceIn(margin.toFloat(), maxX)
                    view.y =
                        (viewStartY.element + dy).coerceIn(dpf(64f), maxY)
                    return true
                }
                return true
            }

            // A cancelled gesture only restores the scale. It neither snaps nor counts as a tap.
            MotionEvent.ACTION_CANCEL -> {
                view.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
                return true
            }

            MotionEvent.ACTION_UP -> {
                view.animate().scaleX(1f).scaleY(1f).setDuration(140L).start()
                if (moved.element) {
                    val margin = dpf(12f)
                    val snapLeft = margin
                    val snapRight = ((parent.width - view.width - margin).let {
                        if (it < margin) margin else it
                    }).toFloat()
                    val targetX =
                        if (view.x + view.width / 2f < parent.width / 2f) snapLeft else snapRight
                    // The bottom limit on release is 76dp, 12dp more than during the drag. A
                    // bubble dropped at the lowest drag position therefore springs up by 12dp.
                    val clampedY = view.y.coerceIn(
                        dpf(64f), (
                                (parent.height - view.height - dpf(76f)).let {
                                    if (it < dpf(
                                            64f
                                        )
                                    ) dpf(
                                        64f
                                    ) else it
                                }).toFloat()
                    )
                    // The snapped target is stored before animating, so the expand morph and later
                    // collapses start from the resting spot, not from a mid-animation position.
                    state.collapsedX = targetX
                    state.collapsedY = clampedY
                    view.animate().x(targetX).y(clampedY).setDuration(260L)
                        .setInterpolator(OvershootInterpolator(0.85f)).start()
                } else {
                    // performClick keeps accessibility click handling working for a view that
                    // handles its own touches.
                    view.performClick()
                    // Taps are handled in this order: a running task is cancelled first, then an
                    // open panel is closed. The panel is expanded only when neither applies.
                    val prevState = tools.stateOf(activity)
                    // Any task kind other than 1 is a running task; tapping cancels it (3 is the timer)
                    if (prevState.taskKind != 1) {
                        val wasTimer =
                            prevState.taskKind == 3
                        tools.cancelActiveTask(activity)
                        val tr = ChatFloatingTools.isTurkish(activity)
                        Toast.makeText(
                            activity, if (wasTimer) {
                                if (tr) "Zamanlayıcı iptal edildi" else "Timer cancelled"
                            } else {
                                if (tr) "Durduruldu" else "Stopped"
                            }, Toast.LENGTH_SHORT
                        ).show()
                    } else if (prevState.expanded) {
                        tools.collapsePanel(activity, null)
                    } else {
                        // The panel is built only when the content root, the tagged frame, its
                        // icon and a GradientDrawable background are all present. Otherwise the
                        // tap does nothing more.
                        val decor = activity.findViewById<ViewGroup>(android.R.id.content)
                            ?: return true
                        val frame =
                            decor.findViewWithTag<FrameLayout>("wp_chat_floating_tools")
                                ?: return true
                        val icon = frame.findViewWithTag<View>("wp_chat_floating_icon")
                            ?: return true
                        val bg = frame.background as? GradientDrawable ?: return true

                        val st = tools.stateOf(activity)
                        // Re-checked after the lookups so a second tap cannot build a second panel
                        // while one is already open.
                        if (st.expanded) return true

                        // A running morph would keep writing frame size and colours, so it is
                        // cancelled before the new one starts.
                        st.morphAnimator?.cancel()
                        st.expanded = true
                        // The current bubble position is the morph's starting point and is saved
                        // in state.
                        st.collapsedX = frame.x
                        st.collapsedY = frame.y

                        val p = tools.paletteFor(activity)
                        val entries = listOf(
                            ChatFloatingTools.ToolEntry(
                                "bomber", "Bomber", "Bomber", 3,
                                {
                                    // Each tool except the timer first calls
                                    // cancelCollapseResumeIfSelectingTimer and cancels any active
                                    // task. It then opens its dialog only from the collapse
                                    // callback, after the panel is closed.
                                    tools.cancelCollapseResumeIfSelectingTimer(st)
                                    tools.cancelActiveTask(activity)
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsBomber.showSetupDialog(tools, activity)
                                    }
                                },
                            ),
                            ChatFloatingTools.ToolEntry(
                                "repeater",
                                "Repeater",
                                "Çoğaltıcı",
                                4,
                                {
                                    tools.cancelCollapseResumeIfSelectingTimer(st)
                                    tools.cancelActiveTask(activity)
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsRepeater.showSendLoopsDialog(
                                            tools,
                                            activity,
                                            false
                                        )
                                    }
                                },
                            ),
                            ChatFloatingTools.ToolEntry(
                                "snippets",
                                "Snippets",
                                "Şablonlar",
                                5,
                                {
                                    tools.cancelCollapseResumeIfSelectingTimer(st)
                                    tools.cancelActiveTask(activity)
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsSnippets.showList(tools, activity)
                                    }
                                },
                            ),
                            ChatFloatingTools.ToolEntry(
                                "timer",
                                "Timer",
                                "Zamanlayıcı",
                                6,
                                {
                                    // Unlike the other tools, the timer entry leaves any active
                                    // task and pending collapse-resume untouched.
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsTimer.showSetupDialog(tools, activity)
                                    }
                                },
                            ),
                            ChatFloatingTools.ToolEntry(
                                "fonts", "Text Styles",
                                "Yazı Stili",
                                8,
                                {
                                    tools.cancelCollapseResumeIfSelectingTimer(st)
                                    tools.cancelActiveTask(activity)
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsFonts.showStyledTextDialog(tools, activity)
                                    }
                                },
                            ),
                            ChatFloatingTools.ToolEntry(
                                "spoiler",
                                "Spoiler",
                                "Gizli/Boş",
                                9,
                                {
                                    tools.cancelCollapseResumeIfSelectingTimer(st)
                                    tools.cancelActiveTask(activity)
                                    tools.collapsePanel(activity) {
                                        ChatFloatingToolsSpoiler.showSpoilerDialog(tools, activity)
                                    }
                                },
                            ),
                        )

                        // Columns grow with the entry count. The six entries here give 3 columns
                        // and 2 rows.
                        val cols = when {
                            entries.size <= 1 -> 1
                            entries.size <= 4 -> 2
                            else -> 3
                        }
                        val rows = ceil(entries.size / cols.toDouble()).toInt().coerceAtLeast(1)
                        val panelW = when (cols) {
                            1 -> ChatFloatingTools.dp(activity, 148f)
                            2 -> ChatFloatingTools.dp(activity, 214f)
                            else -> ChatFloatingTools.dp(activity, 276f)
                        }

                        // Any panel left from an earlier expand is removed so panels never stack
                        // inside the frame.
                        frame.findViewWithTag<View>("wp_chat_floating_panel")?.let {
                            frame.removeView(it)
                        }
                        val tr = ChatFloatingTools.isTurkish(activity)
                        val padH = ChatFloatingTools.dp(activity, 14f)
                        val padV = ChatFloatingTools.dp(activity, 12f)

                        val panel = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            setPadding(padH, padV, padH, padV)

                            val header = LinearLayout(activity).apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            header.addView(TextView(activity).apply {
                                text = if (tr) "Araçlar" else "Tools"
                                setTextColor(p.textPrimary)
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f)
                                typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
                                layoutParams =
                                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                            })
                            header.addView(
                                ChatFloatingTools.makeCircleIconButton(
                                    activity,
                                    28f,
                                    7f,
                                    2,
                                    p.closeBg,
                                    p.textSecondary,
                                    1.9f,
                                    { tools.collapsePanel(activity, null) },
                                ),
                            )
                            addView(
                                header,
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                    .apply { bottomMargin = ChatFloatingTools.dp(activity, 10f) },
                            )

                            val grid = LinearLayout(activity).apply {
                                orientation = LinearLayout.VERTICAL
                                gravity = Gravity.CENTER
                                layoutParams =
                                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
                            }
                            for ((ri, chunk) in entries.chunked(cols).withIndex()) {
                                grid.addView(LinearLayout(activity).apply {
                                    orientation = LinearLayout.HORIZONTAL
                                    gravity = Gravity.CENTER
                                    for (entry in chunk) {
                                        addView(LinearLayout(activity).apply {
                                            orientation = LinearLayout.VERTICAL
                                            gravity = Gravity.CENTER_HORIZONTAL
                                            setPadding(
                                                ChatFloatingTools.dp(activity, 4f),
                                                ChatFloatingTools.dp(activity, 4f),
                                                ChatFloatingTools.dp(activity, 4f),
                                                ChatFloatingTools.dp(activity, 4f)
                                            )

                                            val buttonPx = ChatFloatingTools.dp(activity, 56f)
                                            val btnFrame =
                                                FrameLayout(activity).apply {
                                                    background =
                                                        GradientDrawable()
                                                            .apply {
                                                                shape = GradientDrawable.OVAL
                                                                setColor(p.tonalBg)
                                                            }
                                                    addView(
                                                        ImageView(activity).apply {
                                                            setImageDrawable(
                                                                ChatFloatingTools.VectorIconDrawable(
                                                                    entry.icon,
                                                                    dpf(2.2f),
                                                                    p.tonalIcon,
                                                                ),
                                                            )
                                                            val ip =
                                                                ChatFloatingTools.dp(
                                                                    activity,
                                                                    15f
                                                                )
                                                            setPadding(ip, ip, ip, ip)
                                                        },
                                                        FrameLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.MATCH_PARENT
                                                        ),
                                                    )
                                                    // Returning false leaves the touch to the click
                                                    // listener.
                                                    setOnTouchListener { _, _ -> false }
                                                    setOnClickListener { entry.action() }
                                                }
                                            addView(btnFrame, LinearLayout.LayoutParams(buttonPx, buttonPx))
                                            addView(
                                                TextView(activity).apply {
                                                    text =
                                                        if (tr) entry.labelTr else entry.labelEn
                                                    setTextColor(p.textSecondary)
                                                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f)
                                                    typeface =
                                                        Typeface.create("sans-serif-medium", Typeface.NORMAL)
                                                    gravity = Gravity.CENTER
                                                    maxLines = 1
                                                    ellipsize = TextUtils.TruncateAt.END
                                                },
                                                LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                )
                                                    .apply {
                                                        topMargin =
                                                            ChatFloatingTools.dp(activity, 6f)
                                                    },
                                            )
                                        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                                    }
                                }, LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                    .apply {
                                        if (ri > 0) topMargin =
                                            ChatFloatingTools.dp(activity, 6f)
                                    })
                            }
                            addView(grid)
                            tag = "wp_chat_floating_panel"
                            // These are the starting values of the morph animation below.
                            alpha = 0f
                            scaleX = 0.84f
                            scaleY = 0.84f
                        }

                        // Measured at its exact width with unbounded height to get the content's
                        // natural height.
                        panel.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                panelW,
                                View.MeasureSpec.EXACTLY
                            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        )
                        // The minimum height reserves 108dp per row plus 64dp for the header and
                        // padding. Two rows give 280dp.
                        val minH = ChatFloatingTools.dp(activity, 64f + rows * 108f).toInt()
                        val measuredH =
                            (panel.measuredHeight + ChatFloatingTools.dp(activity, 8f)).toInt()
                        // The screen cap is floored at minH, so minH wins when the decor is too
                        // short. The panel then overflows rather than squeezing the grid.
                        val maxH =
                            (decor.height - ChatFloatingTools.dp(activity, 24f))
                                .toInt()
                                .let { h ->
                                    if (h < minH) minH else h
                                }
                        val panelH = max(minH, measuredH).let {
                            if (it > maxH) maxH else it
                        }

                        val margin = dpf(14f)
                        val topInset = dpf(68f)
                        val maxPanelX = ((decor.width - panelW - margin).let {
                            if (it < margin) margin else it
                        }).toFloat()
                        val maxPanelY = ((decor.height - panelH - dpf(76f)).let {
                            if (it < topInset) topInset else it
                        }).toFloat()
                        // A bubble on the left half keeps its left edge. On the right half the
                        // panel's right edge lines up with the bubble's right edge, so the panel
                        // grows toward the screen centre.
                        val finalX = (if (st.collapsedX + frame.width / 2f < decor.width / 2f) {
                            st.collapsedX
                        } else {
                            st.collapsedX + frame.width - panelW
                        }).coerceIn(margin, maxPanelX)
                        // The panel is centred vertically on the bubble, then kept between 68dp
                        // from the top and 76dp above the bottom. The lower bound is floored so
                        // the range stays valid.
                        val finalY = (st.collapsedY + frame.height / 2f - panelH / 2f).coerceIn(
                            topInset,
                            maxPanelY,
                        )

                        // An old scrim is removed first so only one dims the screen.
                        decor.findViewWithTag<View>("wp_chat_floating_scrim")?.let {
                            decor.removeView(
                                it
                            )
                        }
                        View(activity)
                            .apply {
                                tag = "wp_chat_floating_scrim"
                                setBackgroundColor(p.scrim)
                                alpha = 0f
                                setOnClickListener { tools.collapsePanel(activity, null) }
                            }
                            .also {
                                // The scrim goes in at the frame's own index, which pushes the
                                // frame above it. The scrim then dims everything except the frame,
                                // and a tap on it collapses the panel. If the frame is not a
                                // direct child of decor, index 0 puts the scrim at the bottom.
                                val indexOfRoot = decor.indexOfChild(frame)
                                decor.addView(
                                    it,
                                    if (indexOfRoot < 0) 0 else indexOfRoot,
                                    FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    ),
                                )
                                it.animate().alpha(1f).setDuration(220L).start()
                            }

                        frame.addView(
                            panel,
                            FrameLayout.LayoutParams(panelW, panelH, Gravity.CENTER),
                        )

                        // The frame may report a width or height of 0 before layout, so the morph
                        // starts from at least 50dp each way.
                        val startW = frame.width.let {
                            if (it < ChatFloatingTools.dp(activity, 50f)) ChatFloatingTools.dp(activity, 50f) else it
                        }
                        val startH = frame.height.let {
                            if (it < ChatFloatingTools.dp(activity, 50f)) ChatFloatingTools.dp(activity, 50f) else it
                        }
                        val startX = st.collapsedX
                        val startY = st.collapsedY
                        val startRx = startW / 2f
                        val startRadius = dpf(28f)
                        // The stroke width is kept at 1px or more so the ring never vanishes on
                        // low-density screens.
                        val startStroke = ChatFloatingTools.dp(activity, 1f).let {
                            if (it < 1) 1 else it
                        }

                        // The frame's own layout params are changed in place each frame, and
                        // requestLayout applies them.
                        val lp = frame.layoutParams
                        val argb = ArgbEvaluator()
                        // Morph the collapsed bubble into the expanded panel
                        ValueAnimator.ofFloat(0f, 1f).apply {
                            duration = 340L
                            interpolator = OvershootInterpolator(0.9f)
                            addUpdateListener { va ->
                                val f = va.animatedFraction
                                lp.width = (startW + ((panelW - startW) * f)).toInt()
                                lp.height = (startH + ((panelH - startH) * f)).toInt()
                                frame.x = (startX + ((finalX - startX) * f))
                                frame.y = (startY + ((finalY - startY) * f))
                                frame.requestLayout()
                                // The corner radius moves from 28dp toward half the starting width
                                // as the bubble opens.
                                bg.cornerRadius = (startRadius + ((startRx - startRadius) * f))
                                val fillColor = argb.evaluate(f, p.tonalBg, p.panelBg) as Int
                                val strokeColor = argb.evaluate(f, p.ring, p.panelStroke) as Int
                                bg.setColor(fillColor)
                                bg.setStroke(startStroke, strokeColor)
                                // With the factor 1.8, the icon is fully transparent by about 56%
                                // of the morph. The panel only starts to fade in at 45% and is
                                // opaque at 100%, so the two cross briefly.
                                icon?.alpha = max(0f, 1f - f * 1.8f)
                                icon?.scaleX = 1f - f * 0.22f
                                icon?.scaleY = 1f - f * 0.22f
                                // The panel is built transparent at 0.84 scale, matching the start
                                // values here, so it does not flash at full size when added.
                                panel.alpha = max(0f, (f - 0.45f) / 0.55f).coerceIn(0f, 1f)
                                panel.scaleX = 0.84f + 0.16f * f
                                panel.scaleY = 0.84f + 0.16f * f
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                // onAnimationEnd also runs when the morph is cancelled, so a
                                // cancelled morph leaves the panel fully shown and the icon hidden
                                // rather than half-faded.
                                override fun onAnimationEnd(animation: Animator) {
                                    icon?.alpha = 0f
                                    panel.alpha = 1f
                                    panel.scaleX = 1f
                                    panel.scaleY = 1f
                                }
                            })
                            st.morphAnimator = this
                            start()
                        }
                    }
                }
                // Every UP is consumed, whether it was a drag or a tap.
                return true
            }

            else -> return false
        }
    }
}
