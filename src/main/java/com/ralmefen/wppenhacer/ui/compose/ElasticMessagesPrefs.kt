package com.ralmefen.wppenhacer.ui.compose

/**
 * The Elastic messages settings: ElasticMessagesActivity assigns the seven holders (default
 * preferences, the keys that LiquidGlassChat reads) and the screen reads and writes them.
 */
class ElasticMessagesPrefs {
    /** `elastic_message_press`: the elastic press on chat messages. */
    lateinit var messagePress: BoolState

    /** `elastic_stretch_amount`, 30..200 %. */
    lateinit var stretchAmount: IntState

    /** `elastic_bounce_amount`, 0..200 %. */
    lateinit var bounceAmount: IntState

    /** `elastic_jelly_amount`, 0..200 %. */
    lateinit var jellyAmount: IntState

    /** `elastic_tilt_amount`, 0..200 %. */
    lateinit var tiltAmount: IntState

    /** `elastic_hold_delay`, 40..250 ms. */
    lateinit var holdDelayMs: IntState

    /** `elastic_haptic`: a tick when a message is let go. */
    lateinit var haptic: BoolState

    /** Restores the defaults that ElasticMessagesActivity gives; the press switch stays as it is. */
    fun reset() {
        amounts(stretch = 120, bounce = 125, jelly = 120, tilt = 100, holdDelay = 95)
        haptic.value = true
    }

    /** Sets the five amounts of the preset [name]: "soft", "jelly" or "bouncy". */
    fun applyPreset(name: String) {
        when (name) {
            "soft" -> amounts(stretch = 80, bounce = 55, jelly = 70, tilt = 60, holdDelay = 130)
            "jelly" -> amounts(stretch = 140, bounce = 110, jelly = 190, tilt = 80, holdDelay = 95)
            "bouncy" -> amounts(stretch = 150, bounce = 190, jelly = 140, tilt = 130, holdDelay = 70)
        }
    }

    private fun amounts(stretch: Int, bounce: Int, jelly: Int, tilt: Int, holdDelay: Int) {
        stretchAmount.value = stretch
        bounceAmount.value = bounce
        jellyAmount.value = jelly
        tiltAmount.value = tilt
        holdDelayMs.value = holdDelay
    }
}
