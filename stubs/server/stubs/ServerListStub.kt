// Stand-in for the server-list API: GET /servers at R.string.servers_url.
package stubs

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

/** Serves a JSON [file] of servers; without one, an error. */
class ServerListStub(var file: File?) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/servers") {
            val body = file?.readBytes()
            it.sendResponseHeaders(if (body == null) 500 else 200, 0)
            body?.let(it.responseBody::write)
            it.close()
        }
        start()
    }

    override fun close() = server.stop(0)
}
