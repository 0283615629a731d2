/*
 * Reads the stored settings from default shared preferences and maps language codes to names and
 * display-mode values to AppCompat night modes. Every read needs context assigned first, as
 * MainActivity.onCreate does.
 */
package utils

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate.*
import androidx.preference.PreferenceManager

import com.fastvpn.securevpn.R

import java.util.Locale

/** What the settings screen stores. */
object AppSettings {
    lateinit var context: Context

    fun preferences() = PreferenceManager.getDefaultSharedPreferences(context)

    fun language() = preferences().getString("lang", "default")

    fun displayMode() = preferences().getString("display_mode", null)

    fun autoMode() = preferences().getString("auto_mode", "fastest")

    fun reconnectRetries() = preferences().getInt("reconnect_retries", 3)
}

/** The languages offered; "default" follows the device. */
object AppLanguages {
    val codes = listOf("default", "en", "de")

    // Named in itself, so any reader finds it.
    fun name(context: Context, code: String?) =
        if (code == "default") context.getString(R.string.default_mode) else Locale(code!!).let { it.getDisplayLanguage(it) }
}

/** The display modes: stored value to label. */
object DisplayModes {
    /**
     * Linked, so labels keep the order default, light, dark.
     */
    val modes = linkedMapOf("default" to R.string.default_mode, "light" to R.string.light_mode, "dark" to R.string.dark_mode)

    private val nightModes = mapOf("light" to MODE_NIGHT_NO, "dark" to MODE_NIGHT_YES)

    /**
     * Values outside nightModes, such as "default" or null, follow the system.
     */
    fun apply(mode: String?) = setDefaultNightMode(nightModes[mode] ?: MODE_NIGHT_FOLLOW_SYSTEM)
}
