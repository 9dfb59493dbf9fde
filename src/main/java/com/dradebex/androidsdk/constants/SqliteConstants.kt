package com.dradebex.androidsdk.constants

/**
 * Names of the SDK's SQLite database, its tables and columns.
 */
object SqliteConstants {
    const val DATABASE_NAME = "vs_sdk.db"
    /**
     * Raise this with any schema change so that SQLiteOpenHelper upgrades existing databases.
     */
    const val DATABASE_VERSION = 1
    const val TABLE_REMEMBER_ME = "remember_me"
    const val REMEMBER_ME_KEY_PK_ID = "id"
    const val KEY_GEAR_TOKEN = "gear_token"
    const val TABLE_LAST_ACCEPTED_TOS = "last_accepted_tos"
    const val LAST_ACCEPTED_TOS_PK_ID = "id"
    const val KEY_LAST_ACCEPTED_TOS = "tos_id"
}
