/*
 * Lists installed apps, reading them on the IO dispatcher and marking each active when its package
 * is in the stored allowed_apps set, then passes the list to AppsLoadedCoroutine back on the main
 * thread. AppsAdapter draws filteredApps as plain text rows, and FragmentAllowedAppsBinding looks
 * up the layout's views for each new view.
 */
package fragments

import android.os.Bundle
import android.view.*
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.fastvpn.securevpn.R
import com.fastvpn.securevpn.data.models.Application

import common.TitleProvider

import kotlinx.coroutines.*

import utils.AppSettings

/** The installed apps, and how many use the VPN. */
class AllowedAppsFragment : Fragment(R.layout.fragment_allowed_apps), TitleProvider {
    override val titleResId = R.string.allowed_apps

    val adapter = AppsAdapter()
    lateinit var binding: FragmentAllowedAppsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentAllowedAppsBinding(view)
        val packageManager = view.context.packageManager
        // Tied to the view's lifecycle, so a load still running when the view is destroyed is
        // cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            // Reading every installed app is slow.
            val apps = withContext(Dispatchers.IO) {
                // An unset key gives the empty default, so no app is active.
                val allowed = AppSettings.preferences().getStringSet("allowed_apps", setOf())!!
                packageManager.getInstalledApplications(0).mapTo(ArrayList()) {
                    Application(packageManager.getApplicationLabel(it).toString(), it.packageName in allowed)
                }
            }
            // Runs after withContext returns, on the main-thread scope of this launch.
            AppsLoadedCoroutine(this@AllowedAppsFragment, apps)(this)
        }
    }
}

/** Shows the names of filteredApps. */
class AppsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var apps = ArrayList<Application>()
    /**
     * Starts as the same list object as apps, not a copy, until either is reassigned.
     */
    var filteredApps = apps
    var activeCount = 0

    override fun getItemCount() = filteredApps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = filteredApps[position].name
    }
}

/** The views of fragment_allowed_apps, bound by hand. */
class FragmentAllowedAppsBinding(root: View) {
    val rvApps: RecyclerView = root.findViewById(R.id.rvApps)
    val pbLoading: View = root.findViewById(R.id.pbLoading)
    val tvLoading: View = root.findViewById(R.id.tvLoading)
    /**
     * Same view as rvApps; isShown holds only when it and all its parents are visible.
     */
    val container: View = rvApps
    val tvActiveCount: TextView = root.findViewById(R.id.tvActiveCount)
}
