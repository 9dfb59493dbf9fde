/*
 * Stores two strings in SQLite, each in its own table: a remembered token and the id of the last
 * accepted terms of service. SQLiteHelper is a singleton open helper. Its nested TermsOfService
 * and Account objects each get the database from it, run one statement and close it again.
 * onCreate builds the schema, and any version change drops both tables and rebuilds them empty.
 */
package com.dradebex.androidsdk.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.dradebex.androidsdk.SdkApplication
import com.dradebex.androidsdk.constants.SqliteConstants.DATABASE_NAME
import com.dradebex.androidsdk.constants.SqliteConstants.DATABASE_VERSION
import com.dradebex.androidsdk.constants.SqliteConstants.KEY_GEAR_TOKEN
import com.dradebex.androidsdk.constants.SqliteConstants.KEY_LAST_ACCEPTED_TOS
import com.dradebex.androidsdk.constants.SqliteConstants.LAST_ACCEPTED_TOS_PK_ID
import com.dradebex.androidsdk.constants.SqliteConstants.REMEMBER_ME_KEY_PK_ID
import com.dradebex.androidsdk.constants.SqliteConstants.TABLE_LAST_ACCEPTED_TOS
import com.dradebex.androidsdk.constants.SqliteConstants.TABLE_REMEMBER_ME

/**
 * The application context is read once, when this object is first accessed; hasContext only
 * reports whether getApp currently returns one.
 */
object SQLiteHelper : SQLiteOpenHelper(
    SdkApplication.getApp(),
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    fun hasContext(): Boolean = SdkApplication.getApp() != null

    /**
     * Each table has an AUTOINCREMENT key and one TEXT column; the remember-me table is only ever
     * written at key 1.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.run {
            execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_REMEMBER_ME ( " +
                        REMEMBER_ME_KEY_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_GEAR_TOKEN + " TEXT" + ")"
            )
            execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE_LAST_ACCEPTED_TOS ( " +
                        LAST_ACCEPTED_TOS_PK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_LAST_ACCEPTED_TOS + " TEXT" + ")"
            )
        }
    }

    /**
     * Nothing is migrated, so a version bump deletes the stored token and the terms id.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.run {
            execSQL("DROP TABLE IF EXISTS $TABLE_REMEMBER_ME")
            execSQL("DROP TABLE IF EXISTS $TABLE_LAST_ACCEPTED_TOS")
        }
        onCreate(db)
    }

    /**
     * DAO template for TermsOfService table
     */
    object TermsOfService {

        /**
         * Takes the value from the last row of a select with no ORDER BY; with no rows, the count
         * check leaves the result null.
         */
        fun getLastAcceptedTos(): String? {
            val cursor: Cursor?
            val db = SQLiteHelper.readableDatabase
            val query =
                "Select $KEY_LAST_ACCEPTED_TOS FROM $TABLE_LAST_ACCEPTED_TOS"
            cursor = db.rawQuery(query, null)
            var tosId: String? = null
            cursor.moveToLast()
            if (cursor.count > 0) tosId = cursor?.getString(0)

            cursor.close()
            // This closes the shared database; the next readableDatabase or writableDatabase call
            // opens it again.
            db.close()
            return tosId
        }

        /**
         * Each call adds a new row, so older ids remain and the newest one is the last row read
         * back.
         */
        fun addLatestTosAccepted(latestTosId: String) {
            SQLiteHelper.writableDatabase.run {
                execSQL(
                    "INSERT INTO " + TABLE_LAST_ACCEPTED_TOS +
                            "(" + KEY_LAST_ACCEPTED_TOS + ")   VALUES (?);",
                    arrayOf<Any>(latestTosId)
                )
                this.close()
            }
        }
    }

    /**
     * DAO template for Account table
     */
    object Account {

        /**
         * Looks up the row at key 1, the only key that addToken writes.
         */
        fun getOldToken(): String? {
            var cursor: Cursor? = null
            val db = SQLiteHelper.readableDatabase
            val query =
                "Select $KEY_GEAR_TOKEN FROM $TABLE_REMEMBER_ME WHERE $REMEMBER_ME_KEY_PK_ID=?"
            cursor = db.rawQuery(query, arrayOf("1"))
            var token: String? = null
            cursor.moveToFirst()
            if (cursor.count > 0) token = cursor?.getString(0)

            cursor.close()
            db.close()
            return token
        }

        /**
         * INSERT OR REPLACE at key 1 overwrites the previous token; for example, two calls leave
         * one row that holds the second token.
         */
        fun addToken(token: String) {
            SQLiteHelper.writableDatabase.run {
                execSQL(
                    "INSERT OR REPLACE INTO " + TABLE_REMEMBER_ME +
                            "(" + REMEMBER_ME_KEY_PK_ID + "," + KEY_GEAR_TOKEN + ")   " +
                            "VALUES (  1, ?);",
                    arrayOf<Any>(token)
                )
                this.close()
            }
        }

        /**
         * Empties the table, so getOldToken then returns null.
         */
        fun deleteToken() {
            SQLiteHelper.writableDatabase.run {
                execSQL("DELETE FROM $TABLE_REMEMBER_ME")
                this.close()
            }
        }
    }

}
