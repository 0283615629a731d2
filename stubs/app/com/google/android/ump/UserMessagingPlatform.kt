// Stand-in for Google's consent SDK, not served here; status 0 is unknown.
package com.google.android.ump

import android.content.Context

/** Hands out the consent information. */
object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation
}

/** The consent status. */
object ConsentInformation {
    /**
     * Settable here; the SDK's status is read-only.
     */
    var consentStatus = 0

    fun reset() {
        consentStatus = 0
    }

    object ConsentStatus {
        const val NOT_REQUIRED = 1
    }
}
