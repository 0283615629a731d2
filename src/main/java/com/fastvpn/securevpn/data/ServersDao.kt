/*
 * Keeps servers in a one-table SQLite database, running each read and write on the IO dispatcher
 * so callers only suspend.
 */
package com.fastvpn.securevpn.data

import android.content.*
import android.database.sqlite.*

import com.fastvpn.securevpn.data.models.Server

import kotlinx.coroutines.*

/** The servers table, off the main thread. */
class ServersDao(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE servers (id INTEGER PRIMARY KEY, name TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    suspend fun getAll() = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery("SELECT * FROM servers", null).use {
            // Reads rows until moveToNext fails, which ends the sequence; columns 0 and 1 are id
            // and name by the table's column order.
            generateSequence { if (it.moveToNext()) Server(it.getInt(0), it.getString(1)) else null }.toList()
        }
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) { writableDatabase.delete("servers", null, null) }

    suspend fun insertAll(servers: List<Server>) = withContext(Dispatchers.IO) {
        // Each row is a separate insert; SQLiteDatabase.insert returns -1 rather than throwing
        // when an id already exists.
        servers.forEach { writableDatabase.insert("servers", null, ContentValues().apply { put("id", it.id); put("name", it.name) }) }
    }
}
