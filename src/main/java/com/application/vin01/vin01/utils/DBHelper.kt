/*
 * Opens vin01.db at schema version 1 and creates the gosToVin table on first open. select queries
 * the helper's readable database and insertData writes to its writable one. Callers must close the
 * cursor that select returns.
 */
package com.application.vin01.vin01.utils

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local cache: table gosToVin holds each plate found with its VIN and the time it was cached. */
class DBHelper(context: Context, factory: SQLiteDatabase.CursorFactory?) :
    SQLiteOpenHelper(context, "vin01.db", factory, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE gosToVin (id INTEGER PRIMARY KEY AUTOINCREMENT, gosNumber TEXT, vin TEXT, cache_time TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * A null selection returns every row, in whatever order SQLite gives without an ORDER BY.
     */
    fun select(table: String, columns: Array<String>?, selection: String?): Cursor? =
        readableDatabase.query(table, columns, selection, null, null, null, null)

    fun insertData(table: String, values: ContentValues) {
        writableDatabase.insert(table, null, values)
    }
}
