package com.ralmefen.wppenhacer.ui.compose

/**
 * UI state of the update check.
 */
sealed interface UpdateState {
    /**
     * Check in flight.
     */
    data object Checking : UpdateState

    /**
     * On the latest release.
     */
    data object Current : UpdateState

    /**
     * A newer release exists; [tag] is its version.
     */
    data class Available(val tag: String) : UpdateState

    /**
     * The update check failed.
     */
    data object Failed : UpdateState
}
