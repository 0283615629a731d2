/*
 * Coroutine body that loads a ready app list into the allowed-apps adapter and then replaces the
 * loading indicators with the list. It writes the fragment's views directly, so it must run where
 * Android allows UI updates.
 */
package fragments

import com.fastvpn.securevpn.R
import com.fastvpn.securevpn.data.models.Application

import extensions.hide
import extensions.show

import kotlinx.coroutines.CoroutineScope

class AppsLoadedCoroutine(
    private val fragment: AllowedAppsFragment,
    private val loadedApps: ArrayList<Application>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.adapter.apply {
            this.apps = loadedApps
            // filteredApps gets its own ArrayList copy, so changing that list leaves apps and
            // loadedApps untouched.
            filteredApps = ArrayList(loadedApps)

            // Count the apps that are already active
            loadedApps.forEach {
                if (it.isActive()) {
                    // activeCount is only incremented here, never reset, so the total adds to
                    // whatever the adapter already held.
                    activeCount++
                }
            }
        }

        fragment.binding.rvApps.adapter = fragment.adapter
        fragment.binding.pbLoading.hide()
        fragment.binding.tvLoading.hide()
        fragment.binding.container.show()
        // For example, 3 active apps out of 10 loaded passes 3 and 10 to the format string.
        fragment.binding.tvActiveCount.text = fragment.getString(
            R.string.active_apps_count,
            fragment.adapter.activeCount,
            loadedApps.size
        )
    }
}
