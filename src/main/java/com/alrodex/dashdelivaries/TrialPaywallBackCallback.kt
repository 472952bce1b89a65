package com.alrodex.dashdelivaries

import androidx.activity.OnBackPressedCallback

/**
 * Blocks the global back button while the trial paywall overlay is displayed.
 */
class TrialPaywallBackCallback : OnBackPressedCallback(true) {
    /**
     * The callback is enabled from construction, so back stays consumed until it is disabled or
     * removed.
     */
    override fun handleOnBackPressed() {
        // Intentionally blocked — do nothing
    }
}
