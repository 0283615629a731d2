/*
 * Declares the server-list request and builds a Retrofit client for it, with Gson decoding and the
 * base URL taken from a string resource.
 */
package api

import android.content.Context

import com.fastvpn.securevpn.R
import com.fastvpn.securevpn.data.models.Server

import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** The server-list API. */
interface ServerAPI {
    @GET("servers")
    suspend fun getServers(): Response<List<Server>>

    companion object {
        // Builds a new client on every call.
        fun getService(context: Context): ServerAPI = Retrofit.Builder().baseUrl(context.getString(R.string.servers_url))
            .addConverterFactory(GsonConverterFactory.create()).build().create()
    }
}
