/*
 * Drives MainActivity under Robolectric through each screen: allowed apps loading, server refresh
 * against a local stub server, and settings summaries, actions and a language change. await idles
 * the main looper and polls a condition; open clicks a menu item and idles once so the replace
 * transaction commits.
 */
package com.fastvpn.securevpn

import android.os.Looper.getMainLooper

import androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode
import androidx.preference.*

import com.fastvpn.securevpn.activities.MainActivity
import com.fastvpn.securevpn.data.models.Server
import com.google.android.ump.ConsentInformation

import fragments.*

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import servers.ServerListHelper

import stubs.ServerListStub

import java.io.File

/** Runs each job from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built lazily, so each test gets one activity, created through resume, on first use.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val screen get() = activity.supportFragmentManager.fragments[0]

    // Background work posts to the main looper.
    private fun await(done: () -> Boolean) {
        // Up to 501 tries 10 ms apart, about 5 seconds; on timeout it returns quietly and the
        // assert that follows then fails.
        for (i in 0..500) if (shadowOf(getMainLooper()).idle().let { done() }) return else Thread.sleep(10)
    }

    private fun open(menuItem: Int) = shadowOf(activity).clickMenuItem(menuItem).also { await { true } }

    private fun pref(key: String) = (screen as SettingsFragment).findPreference<Preference>(key)!!

    @Test
    fun allowedAppsLoad() {
        // With the test app's own package, the list holds 2 apps, and only vpn is allowed.
        shadowOf(activity.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "vpn" })
        // commit writes synchronously, before the screen reads the set.
        utils.AppSettings.preferences().edit().putStringSet("allowed_apps", setOf("vpn")).commit()
        open(0)
        val binding = (screen as AllowedAppsFragment).binding
        await { binding.container.isShown }
        assertEquals("Allowed apps 1 active of 2", "${activity.title} ${binding.tvActiveCount.text}")
    }

    @Test
    fun refreshReplacesServersOrKeepsThem() {
        val servers = screen as ServersFragment
        val refresh = activity.findViewById<android.view.View>(R.id.refresh)
        // A stale row the first refresh must remove.
        runBlocking { servers.serversDao.insertAll(listOf(Server(9, "Gone"))) }
        ServerListStub(File("src/test/resources/servers.json")).use {
            refresh.performClick()
            await { ServerListHelper.servers.size == 2 }
            // The stub now answers 500, so the second refresh fails.
            it.file = null
            refresh.performClick()
            await { ShadowLog.getLogs().any { it.msg.startsWith("updateServers error") } }
        }
        // The failed refresh left the first result both in memory and stored.
        assertEquals(ServerListHelper.servers, runBlocking { servers.serversDao.getAll() })
        assertEquals("Servers Tokyo", "${activity.title} ${servers.listAdapter!!.getItem(1)}")
    }

    @Test
    fun settingsShowFollowAndOpenPages() {
        open(1)
        (pref("auto_mode") as ListPreference).value = "random"
        (pref("reconnect_retries") as SeekBarPreference).value = 5
        (pref("display_mode") as ListPreference).value = "dark"
        // Set so the reset click shows its effect in the trailing 0.
        ConsentInformation.consentStatus = 3
        listOf("reset_gdpr", "go_to_vpn_settings", "go_to_info_page_key").forEach { pref(it).performClick() }
        val keys = listOf("lang", "reconnect_timeout", "auto_mode", "reconnect_retries", "display_mode")
        val shown = "${keys.map { pref(it).summary }} ${pref("reset_gdpr").isVisible} ${getDefaultNightMode()}"
        // 2 is MODE_NIGHT_YES, from the dark choice.
        assertEquals("[System default, 8 seconds, Random, 5 retries, Dark] true 2 0", "$shown ${ConsentInformation.consentStatus}")
        // Popped most recent first, so the info page, clicked last, leads.
        val started = List(2) { shadowOf(activity).nextStartedActivity.run { "$action $data" } }
        val page = "android.settings.APPLICATION_DETAILS_SETTINGS package:${activity.packageName}"
        assertEquals("[$page, android.settings.VPN_SETTINGS null]", "$started")

        (pref("lang") as ListPreference).value = "de"
        // Created anew so it reads the stored de at attach.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val locales = "${restarted.resources.configuration.locales[0]} ${restarted.localeController.locale}"
        assertEquals("Settings de de", "${activity.title} $locales")
    }
}
