/*
 * Settings screen inflated from a preferences XML resource. On creation it fills list entries and
 * summaries from AppSettings and helper objects, and it reveals ad-consent entries when consent
 * applies. While the screen is resumed, it listens for shared-preference changes and, depending on
 * the key, refreshes a summary, applies a display mode, or switches the locale and recreates the
 * activity. Taps on a few keys open system settings pages or reset ad consent. All other taps go
 * to the base class.
 */
package fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference

import base.BasePreferenceFragment

import com.fastvpn.securevpn.R
import com.fastvpn.securevpn.activities.MainActivity
import com.fastvpn.securevpn.data.models.Server
import com.fastvpn.securevpn.helpers.AdsManager
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.takisoft.preferencex.PreferenceCategory
import com.zeugmasolutions.localehelper.LocaleHelper

import common.TitleProvider

import strings.Deobfuscator

import utils.AppLanguages
import utils.AppSettings
import utils.DisplayModes

import java.util.Locale

class SettingsFragment : BasePreferenceFragment(), TitleProvider, SharedPreferences.OnSharedPreferenceChangeListener {
    override val titleResId: Int = R.string.settings
    /**
     * This fixed string is what toString returns, separate from the localized titleResId.
     */
    override val title: String = "PreferencesFragment"

    /**
     * Each lazy keeps its first lookup result, so these properties must first be read only after
     * preferenceScreen has been assigned.
     */
    val displayModePref: ListPreference? by lazy { findPreference("display_mode") }
    val autoModePref: ListPreference? by lazy { findPreference("auto_mode") }
    private val reconnectTimeoutPref: SeekBarPreference? by lazy { findPreference("reconnect_timeout") }
    private val reconnectRetriesPref: SeekBarPreference? by lazy { findPreference("reconnect_retries") }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preference manager exists only after super.onCreate, and nothing can be inflated
        // without it.
        val preferenceManager = preferenceManager ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = requireContext()
        // The whole tree is inflated first, then narrowed to the subscreen named by rootKey. A key
        // that names a non-screen preference is rejected.
        var screen = preferenceManager.inflateFromResource(context, R.xml.preferences, null)
        if (rootKey != null) {
            val root = screen.findPreference<Preference>(rootKey)
            screen = if (root is PreferenceScreen) root else throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
        }

        preferenceScreen = screen

        // These summaries depend on the lazy lookups above, so they come after preferenceScreen is
        // set.
        updateTimeoutSummary()
        updateRetriesSummary()

        AdsManager.getInstance()
        // The privacy entries are shown only when consent is not marked as not required
        if (UserMessagingPlatform.getConsentInformation(requireActivity()).consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            findPreference<PreferenceCategory>("ads_category")?.isVisible = true
            findPreference<Preference>("reset_gdpr")?.isVisible = true
        }

        val langPref: ListPreference? = findPreference("lang")
        // entries holds display names and entryValues holds the codes, index-aligned, so picking a
        // name stores its code under "lang".
        langPref?.entries =
            AppLanguages.codes.map { AppLanguages.name(requireContext(), it) }.toTypedArray()
        langPref?.entryValues = AppLanguages.codes.toTypedArray()
        langPref?.summary = getString(
            R.string.lang_summary,
            AppLanguages.name(requireContext(), AppSettings.language())
        )

        autoModePref?.entries = Server.getAutoModeEntries(requireContext())
        autoModePref?.entryValues = Server.getAutoModeValues()
        updateAutoModeSummary()

        displayModePref?.entries =
            DisplayModes.modes.map { requireContext().getString(it.value) }.toTypedArray()
        displayModePref?.entryValues = DisplayModes.modes.keys.toTypedArray()
        // The summary is set here only when a display mode is stored. Otherwise it is left as the
        // XML defines it.
        AppSettings.displayMode()?.let { updateDisplayModeSummary(it) }
    }

    fun updateAutoModeSummary() {
        autoModePref?.summary = getString(
            R.string.auto_mode_summary, Server.getAutoModeString(
                requireContext(), AppSettings.autoMode()
            )
        )
    }

    fun updateDisplayModeSummary(displayMode: String?) {
        displayModePref?.let {
            // A null mode, or one missing from DisplayModes.modes, falls back to the default_mode
            // text.
            val mode = getString(DisplayModes.modes[displayMode] ?: R.string.default_mode)
            it.summary = getString(R.string.display_mode_summary, mode)
        }
    }

    fun updateRetriesSummary() {
        reconnectRetriesPref?.summary =
            getString(R.string.reconnect_retries_summary, AppSettings.reconnectRetries())
    }

    fun updateTimeoutSummary() {
        reconnectTimeoutPref?.summary = getString(
            R.string.reconnect_timeout_summary,
            AppSettings.preferences().getInt(Deobfuscator.getString(-55248237811074L), 8)
        )
    }

    override fun onPause() {
        super.onPause()

        // Unregistering here and registering in onResume keep exactly one registration while the
        // screen is visible.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    @Suppress("DEPRECATION")
    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
        // Keys not listed below are ignored.
        when (key) {
            "lang" -> {
                // The cast requires the fragment to be hosted by MainActivity; any other host
                // throws ClassCastException.
                val activity = this.activity as MainActivity

                val langName = sp.getString("lang", "default")

                // Blank or "default" follows the device locale. Resources.getSystem() reports the
                // system configuration, unaffected by the default that setLocale sets below.
                val newLocale = if (!langName.isNullOrBlank() &&
                    langName != "default") {
                    Locale(langName)
                } else {
                    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
                }

                // Persist the selected locale and make it the default, then apply it to the activity
                LocaleHelper.setLocale(activity, newLocale)
                activity.localeController.locale = newLocale

                // Recreating reloads resources, so every string, this screen included, appears in
                // the new locale.
                activity.recreate()
            }
            "display_mode" -> {
                // A null value reaches updateDisplayModeSummary as null and shows the default mode
                // text.
                val mode = sp.getString("display_mode", "default")
                updateDisplayModeSummary(mode)
                DisplayModes.apply(mode)
            }
            "reconnect_retries" -> updateRetriesSummary()
            "reconnect_timeout" -> updateTimeoutSummary()
            "auto_mode" -> updateAutoModeSummary()
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returning true marks the click as handled, so the base class does not process it too.
        when(preference.key) {
            "go_to_vpn_settings" -> {
                activity?.let {
                    try {
                        // If no app handles the VPN settings action, a toast is shown instead of
                        // crashing.
                        it.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(it, R.string.no_app_event, Toast.LENGTH_SHORT).show()
                    }
                }

                return true
            }
            "go_to_info_page_key" -> {
                activity?.let {
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            // The "package:" URI targets this app's own details page.
                            data = Uri.parse("package:${it.packageName}")
                        }
                        it.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Fall back to the list of installed apps if the details page is not found
                        it.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
                    }
                }
                return true
            }
            "reset_gdpr" -> {
                // This resets the stored ad consent through AdsManager, using the current
                // activity.
                AdsManager.getInstance().reset(requireActivity())

                return true
            }
        }

        // Keys not handled above keep the base class behaviour, such as navigation defined in the
        // XML.
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Returning the fixed title gives the fragment a stable name wherever it is printed or logged.
     */
    override fun toString(): String = title
}
