/*
 * Lists stored server names, loading them from the database when the view is created, with a
 * header button that starts ServersRefreshCoroutine on the view's scope.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.*

import androidx.fragment.app.ListFragment
import androidx.lifecycle.lifecycleScope

import com.fastvpn.securevpn.R
import com.fastvpn.securevpn.data.ServersDao
import com.fastvpn.securevpn.data.models.Server

import common.TitleProvider

import kotlinx.coroutines.launch

/** The stored servers, with a refresh button. */
class ServersFragment : ListFragment(), TitleProvider {
    override val titleResId = R.string.servers

    /**
     * Lazy, so the context is requested only after attach; the application context outlives the
     * activity.
     */
    val serversDao by lazy { ServersDao(requireContext().applicationContext) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch { updateServersList(serversDao.getAll()) }
        listView.addHeaderView(Button(context).apply {
            id = R.id.refresh
            text = "Refresh"
            // Passed as the launch block itself; each click starts a new run.
            setOnClickListener { scope.launch(block = ServersRefreshCoroutine(this@ServersFragment)) }
        })
    }

    fun updateServersList(servers: List<Server>) {
        // The header holds list position 0, so server i sits at position i + 1.
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, servers.map { it.name })
    }
}
