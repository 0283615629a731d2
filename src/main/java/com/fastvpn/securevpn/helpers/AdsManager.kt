/*
 * Clears the stored ad consent through the consent SDK; the object is its own single instance.
 */
package com.fastvpn.securevpn.helpers

import android.app.Activity

import com.google.android.ump.UserMessagingPlatform

/** Manages ads and their consent. */
object AdsManager {
    fun getInstance() = this

    fun reset(activity: Activity) = UserMessagingPlatform.getConsentInformation(activity).reset()
}
