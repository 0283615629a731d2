/*
 * Hosts every screen in the content view, swapping them by fragment replace from the options menu,
 * and sets each title from the attached screen's TitleProvider. Before its views exist it wires
 * the settings context, logging, the stored locale and night mode, while LocaleHelper wraps the
 * base and configuration contexts in the stored locale.
 */
package com.fastvpn.securevpn.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.*

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.fastvpn.securevpn.R
import com.zeugmasolutions.localehelper.LocaleHelper

import common.TitleProvider

import fragments.*

import utils.*

import java.util.Locale

import timber.log.Timber

/** The app's one activity: one screen at a time. */
class MainActivity : AppCompatActivity() {
    /** Holds the locale shown. */
    class LocaleController(var locale: Locale = Locale.getDefault())

    val localeController = LocaleController()

    // The stored locale, kept also in AppCompat's night-mode context.
    override fun attachBaseContext(base: Context) = super.attachBaseContext(LocaleHelper.onAttach(base))

    override fun createConfigurationContext(config: Configuration) = LocaleHelper.onAttach(super.createConfigurationContext(config))

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * Must come first: DisplayModes.apply below reads preferences through this lateinit
         * context.
         */
        AppSettings.context = applicationContext
        // Logs go to logcat; one tree, though a new language recreates the activity.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // Stored choices apply before any view.
        localeController.locale = LocaleHelper.getLocale(this)
        DisplayModes.apply(AppSettings.displayMode())
        super.onCreate(savedInstanceState)
        /**
         * Only on a fresh start; after recreation the fragment manager restores the last screen,
         * which this would replace.
         */
        if (savedInstanceState == null) show(ServersFragment())
    }

    // Restored screens attach too; dialogs have no title.
    override fun onAttachFragment(screen: Fragment) {
        if (screen is TitleProvider) title = getString(screen.titleResId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, 0, 0, R.string.allowed_apps)
        menu.add(0, 1, 0, R.string.settings)
        return true
    }

    /**
     * Item 0 opens allowed apps and any other id opens settings; every item counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem) = show(if (item.itemId == 0) AllowedAppsFragment() else SettingsFragment())

    private fun show(screen: Fragment): Boolean {
        // No back-stack entry is added.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).commit()
        return true
    }
}
