/*
 * Models a decoded server, the auto-pick modes' stored values and labels, and an installed app
 * with its VPN flag.
 */
package com.fastvpn.securevpn.data.models

import android.content.Context

import com.fastvpn.securevpn.R

/** A VPN server, as the API sends it. */
data class Server(val id: Int, val name: String) {
    companion object {
        // How a server is picked, by stored value.
        private val autoModes = linkedMapOf("fastest" to R.string.auto_fastest, "random" to R.string.auto_random)

        /**
         * Entries and values share the linked map's order, so index i of each matches.
         */
        fun getAutoModeEntries(context: Context) = autoModes.values.map(context::getString).toTypedArray()

        fun getAutoModeValues() = autoModes.keys.toTypedArray()

        /**
         * A null or unknown mode falls back to the fastest label.
         */
        fun getAutoModeString(context: Context, mode: String?) = context.getString(autoModes[mode] ?: R.string.auto_fastest)
    }
}

/** An installed app; an active one goes through the VPN. */
class Application(val name: String, private val active: Boolean) {
    fun isActive() = active
}
