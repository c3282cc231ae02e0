/*
 * Drives the chat floating tools bubble inside the Conversation screen with real touch events and
 * clicks, under a paused Choreographer that gives a frame every 16 ms. openChat starts
 * StandInFramework before it builds the activity, so the module is in place when the chat screen
 * is created. idle then runs the main looper one frame at a time, so animations and delayed sends
 * move forward as they would on a display. tapBubble opens or closes the panel, openTool taps a
 * tool's button and returns the newest dialog with its EditText fields in view order, and sent
 * reads the tail of chat.messages to check what a tool sent.
 */
package com.ralmefen.wppenhacer.xposed

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.whatsapp.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.StandInFramework
import java.time.Duration

/** The chat floating tools in the stand-in host's chat screen, driven by taps as the user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ChatFloatingToolsTest {
    private lateinit var chat: Conversation
    /**
     * The bubble is looked up by tag on every access instead of being stored, and the lookup fails
     * with a null assertion if the module did not add it.
     */
    private val bubble get() = chat.findViewById<ViewGroup>(android.R.id.content)!!.findViewWithTag<ViewGroup>("wp_chat_floating_tools")!!

    @Before
    fun openChat() {
        StandInFramework.start(RuntimeEnvironment.getApplication())
        // A frame each 16 ms, as a display gives.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        chat = Robolectric.buildActivity(Conversation::class.java).setup().get()
        idle(100)
    }

    /** Runs the host's clock in steps of a frame. */
    private fun idle(ms: Long) = repeat(1 + (ms / 16).toInt()) { ShadowLooper.idleMainLooper(if (it == 0) 0 else 16, java.util.concurrent.TimeUnit.MILLISECONDS) }

    /**
     * Sends a down and an up with the same timestamp at (10, 10) in the bubble's coordinates,
     * which makes a tap rather than a drag. It then idles 600 ms so the panel's open or close can
     * settle.
     */
    private fun tapBubble() {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, 10f, 0))
        idle(600)
    }

    /**
     * Lists the root and all its descendants depth-first, root first, so text and fields are found
     * in view order.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Returns the first TextView with exactly this text. EditText is left out so typed content
     * cannot match a button label; if nothing matches, first throws NoSuchElementException.
     */
    private fun View.text(text: String) = views(this).first { it is TextView && it !is EditText && it.text.toString() == text }

    /** Taps the bubble, then the tool's button in the panel; returns the tool's dialog with its fields. */
    private fun openTool(label: String): Pair<Dialog, List<EditText>> {
        tapBubble()
        ((bubble.text(label).parent as ViewGroup).getChildAt(0)).performClick()
        idle(600)
        // The tool's dialog is taken to be the most recent dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        return dialog to views(dialog.window!!.decorView).filterIsInstance<EditText>()
    }

    private fun Dialog.click(text: String) {
        window!!.decorView.text(text).performClick()
        // idle(0) still runs one looper pass, so work posted by the click is carried out.
        idle(0)
    }

    /**
     * Returns the last n messages of the chat, in order.
     */
    private fun sent(n: Int) = chat.messages.takeLast(n)

    @Test
    fun theBubbleOpensSixToolsAndTheBomberSendsItsCopies() {
        val content = chat.findViewById<ViewGroup>(android.R.id.content)!!
        // The closed bubble's position, which the collapse must return to.
        val rest = bubble.x
        tapBubble()
        val labels = views(bubble.findViewWithTag<View>("wp_chat_floating_panel")!!).filterIsInstance<TextView>().map { it.text.toString() }
        // Tools heads the panel, followed by the six tool labels in order.
        assertEquals(listOf("Tools", "Bomber", "Repeater", "Snippets", "Timer", "Text Styles", "Spoiler"), labels)
        // The scrim collapses the panel again, inside the screen on every frame, back to the bubble's spot.
        content.findViewWithTag<View>("wp_chat_floating_scrim")!!.performClick()
        // On each of 40 frames, about 640 ms, the bubble's right edge is checked against the
        // content width while it collapses.
        repeat(40) { idle(16); assertTrue(bubble.x + bubble.width <= content.width) }
        assertEquals(null, bubble.findViewWithTag<View>("wp_chat_floating_panel"))
        assertEquals(rest, bubble.x)

        // A message arriving mid-drag leaves the bubble under the finger.
        val (x, y) = IntArray(2).also(bubble::getLocationInWindow).let { it[0] + 10f to it[1] + 10f }
        fun touch(action: Int, dx: Float) = chat.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + dx, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_MOVE, -150f)
        // Adding to the adapter makes the list lay out again in the middle of the drag.
        @Suppress("UNCHECKED_CAST") (chat.findViewById<ListView>(android.R.id.list)!!.adapter as ArrayAdapter<String>).add("Here")
        idle(100)
        // The bubble stays 150 px left of its rest spot, following the finger.
        assertEquals(rest - 150f, bubble.x)
        touch(MotionEvent.ACTION_UP, -150f)
        idle(600)

        val (bomber, fields) = openTool("Bomber")
        fields[0].setText("boom")
        // Tapping the 5 chip fills the count field with 5.
        bomber.click("5")
        assertEquals("5", fields[1].text.toString())
        bomber.click("Send")
        idle(2000)
        assertEquals(List(5) { "boom" }, sent(5))

        // The repeater sends a second apart; a tap on the bubble stops it.
        val (repeater, loops) = openTool("Repeater")
        loops[0].setText("again")
        // Ten repeats are asked for, but only those sent before the bubble tap are counted.
        loops[1].setText("10")
        val before = chat.messages.size
        repeater.click("Start")
        idle(2500)
        // Three sends within 2500 ms fit a first send at the start and then one each second: 0,
        // 1000 and 2000 ms.
        assertEquals(3, chat.messages.size - before)
        tapBubble()
        // Five more seconds after the tap bring no further sends.
        idle(5000)
        assertEquals(3, chat.messages.size - before)
    }

    @Test
    fun theTimerSendsOnceItsDelayHasRunOutAndATapCancelsIt() {
        val (timer, fields) = openTool("Timer")
        fields[0].setText("see you")
        // The 5s chip sets the delay, and the send is checked just before and just after the delay
        // runs out.
        timer.click("5s")
        timer.click("Start")
        val before = chat.messages.size
        // At 4.5 s nothing has been sent yet; by 5.5 s the message has gone out.
        idle(4500)
        assertEquals(before, chat.messages.size)
        idle(1000)
        assertEquals(listOf("see you"), sent(1))

        val (again, more) = openTool("Timer")
        more[0].setText("never")
        // The delay is typed into the second field, and the bubble tap below cancels it before it
        // runs out.
        more[1].setText("3")
        again.click("Start")
        tapBubble()
        idle(5000)
        // The last message is still the first timer's, so the cancelled timer sent nothing.
        assertEquals(listOf("see you"), sent(1))

        // A draft typed during the countdown stays in the entry once the timer's message is sent.
        val (last, fields2) = openTool("Timer")
        fields2[0].setText("now")
        fields2[1].setText("3")
        last.click("Start")
        // chat.id resolves a view id from its name in the host.
        val entry = chat.findViewById<EditText>(chat.id("entry"))!!
        entry.setText("my draft")
        idle(10_000)
        assertEquals(listOf("now"), sent(1))
        assertEquals("my draft", entry.text.toString())
    }

    @Test
    fun aSavedSnippetIsInsertedStyledAndSentAndASpoilerHidesItsText() {
        val (snippets, fields) = openTool("Snippets")
        // New turns the dialog into an editor, and the fields gathered when the tool opened are
        // its title and body.
        snippets.click("New")
        fields[0].setText("Plan")
        fields[1].setText("Meet at 10")
        snippets.click("Save")
        // Saving reopens the list, where the snippet goes into the chat's entry.
        (ShadowDialog.getLatestDialog().window!!.decorView.text("Plan").parent as View).performClick()
        val entry = chat.findViewById<EditText>(chat.id("entry"))!!
        assertEquals("Meet at 10", entry.text.toString())

        val (styles, _) = openTool("Text Styles")
        styles.click("Apply")
        // Apply rewrites the entry's text in place, and the send button then sends exactly that
        // rewritten text.
        assertEquals("\uD835\uDC0C\uD835\uDC1E\uD835\uDC1E\uD835\uDC2D \uD835\uDC1A\uD835\uDC2D \uD835\uDFCF\uD835\uDFCE", entry.text.toString())
        chat.findViewById<View>(chat.id("send"))!!.performClick()
        assertEquals(listOf("\uD835\uDC0C\uD835\uDC1E\uD835\uDC1E\uD835\uDC2D \uD835\uDC1A\uD835\uDC2D \uD835\uDFCF\uD835\uDFCE"), sent(1))

        val (spoiler, secret) = openTool("Spoiler")
        secret[0].setText("the butler")
        spoiler.click("Send")
        // The spoiler is sent as one message: filler lines first and the secret on the last line,
        // more than ten lines in all.
        val lines = sent(1)[0].lines()
        assertEquals("the butler", lines.last())
        assertTrue(lines.dropLast(1).all { it == "\u2800" } && lines.size > 10)
    }
}
