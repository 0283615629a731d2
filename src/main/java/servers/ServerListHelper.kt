/*
 * Keeps the latest server list in memory; update replaces the whole list.
 */
package servers

import android.content.Context

import com.fastvpn.securevpn.data.models.Server

/** Keeps the latest server list for the app. */
object ServerListHelper {
    var servers = listOf<Server>()

    fun update(context: Context, servers: List<Server>) {
        this.servers = servers
    }
}
