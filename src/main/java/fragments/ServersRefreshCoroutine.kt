/*
 * Coroutine body that fetches the server list from the API and, on success, replaces the stored
 * servers, refreshes the fragment's list and then updates ServerListHelper, in that order. Any
 * exception along the way is logged and not rethrown, so a failed refresh leaves the current list
 * on screen.
 */
package fragments

import api.ServerAPI

import kotlinx.coroutines.CoroutineScope

import servers.ServerListHelper

import timber.log.Timber

class ServersRefreshCoroutine(
    private val fragment: ServersFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Timber.d("Call from refresh.onClick->viewLifecycleOwner")
        try {
            val service = ServerAPI.getService(fragment.requireContext())
            val response = service.getServers()
            val servers = response.body()

            // A non-2xx response or a null body is routed to the catch block below, so stored
            // servers are deleted only after a usable list has arrived.
            if (!response.isSuccessful || servers == null) {
                throw Exception("Error while loading servers list")
            } else {
                Timber.d("Updating servers in database. Size = " + servers.size)

                // Clearing the table before inserting drops servers that the API no longer
                // returns.
                fragment.serversDao.deleteAll()
                fragment.serversDao.insertAll(servers)

                fragment.updateServersList(servers)

                ServerListHelper.update(fragment.requireContext(), servers)
            }
        } catch (e: Exception) {
            Timber.e(e, "updateServers error")
        }
    }
}
