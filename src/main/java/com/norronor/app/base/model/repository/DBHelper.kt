/*
 * Keeps the search keyword history in one SQLite table keyed by the keyword text. keywordsDao
 * builds a new open helper and DAO on every read, using the application context. There is no
 * upsert: inserting a text that is already stored adds nothing, because text is the primary key.
 * SQLiteDatabase.insert then returns -1 instead of throwing.
 */
package com.norronor.app.base.model.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import library.common.App

/** The app's local database (SQLite, in the application's databases): the search keyword history. */
object DBHelper {

    val keywordsDao: KeywordsDao
        get() = KeywordsDao(OpenHelper(App.getInstance().applicationContext))

    /**
     * At version 1 the schema is never older than the code, so onUpgrade is not called.
     */
    class OpenHelper(context: Context) : SQLiteOpenHelper(context, "motuofans.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE keywords (text TEXT PRIMARY KEY, update_time INTEGER NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    class KeywordsDao(private val helper: OpenHelper) {
        fun findByText(text: String): Keywords? =
            helper.readableDatabase.rawQuery("SELECT update_time FROM keywords WHERE text = ?", arrayOf(text)).use {
                if (it.moveToFirst()) Keywords(text, it.getLong(0)) else null
            }

        fun insert(keywords: Keywords) {
            helper.writableDatabase.insert("keywords", null, values(keywords))
        }

        fun update(keywords: Keywords) {
            // Rewrites both columns of the row with this text. A text that is not stored changes
            // nothing.
            helper.writableDatabase.update("keywords", values(keywords), "text = ?", arrayOf(keywords.text))
        }

        private fun values(keywords: Keywords) = ContentValues().apply {
            put("text", keywords.text)
            put("update_time", keywords.updateTime)
        }
    }
}
