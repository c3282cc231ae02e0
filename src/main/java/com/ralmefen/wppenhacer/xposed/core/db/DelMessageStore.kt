/*
 * A Room database set up by hand rather than through annotations: the open delegate creates the
 * five tables in TABLES, drops them by the names in NAMES, and accepts whatever schema it finds.
 * The DAO is built lazily on first use and then shared. getDatabase keeps one database per
 * application object, so repeated calls from the same app reuse the same connection pool.
 */
package com.ralmefen.wppenhacer.xposed.core.db

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.ralmefen.wppenhacer.xposed.core.db.dao.DelMessageDao
import com.ralmefen.wppenhacer.xposed.core.db.dao.DelMessageDao_Impl

/**
 * The module's database in the host app: the tables that EntityInsertAdapter writes, created here, and
 * the DAO (DelMessageDao_Impl) that runs on it.
 */
class DelMessageStore : RoomDatabase() {
    private val delMessageDao by lazy { DelMessageDao_Impl(this) }

    fun delMessageDao(): DelMessageDao = delMessageDao

    /**
     * Schema version 1, with IDENTITY passed as both identity hashes that Room checks against the
     * database file.
     */
    override fun createOpenDelegate() = object : RoomOpenDelegate(1, IDENTITY, IDENTITY) {
        // IF NOT EXISTS lets creation run on a file that already holds some of these tables
        // without failing.
        override fun createAllTables(connection: SQLiteConnection) = TABLES.forEach { connection.execSQL("CREATE TABLE IF NOT EXISTS $it") }
        override fun dropAllTables(connection: SQLiteConnection) = NAMES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
        override fun onCreate(connection: SQLiteConnection) {}
        override fun onOpen(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
        override fun onPreMigrate(connection: SQLiteConnection) {}
        override fun onPostMigrate(connection: SQLiteConnection) {}
        // Every schema is accepted, so columns that differ from TABLES go unreported when the
        // database opens.
        override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, *NAMES)

    override fun clearAllTables() = performClear(false, *NAMES)

    companion object {
        private const val IDENTITY = "wae_messages_1"
        private val TABLES = listOf(
            "`device_history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `userjid` TEXT NOT NULL, `message_id` TEXT NOT NULL, `device_type` INTEGER NOT NULL)",
            "`delmessages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `jid` TEXT NOT NULL, `msgid` TEXT, `timestamp` INTEGER NOT NULL, UNIQUE(`jid`, `msgid`))",
            "`deleted_message_backup` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deleted_at` INTEGER NOT NULL, " +
                "`restore_status` TEXT NOT NULL, `restore_error` TEXT, `restored_at` INTEGER NOT NULL, `message_unique_hash` TEXT NOT NULL, " +
                "`key_id` TEXT NOT NULL, `chat_raw_string` TEXT, `chat_phone_raw_string` TEXT, `sender_raw_string` TEXT, " +
                "`sender_phone_raw_string` TEXT, `from_me` INTEGER, `message_type` INTEGER, `message_timestamp` INTEGER, " +
                "`message_json` TEXT NOT NULL, `message_media_json` TEXT, `message_text_json` TEXT, UNIQUE(`message_unique_hash`))",
            "`hide_seen_messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `jid` TEXT NOT NULL, `userjid` TEXT, `message_id` TEXT NOT NULL, " +
                "`read` INTEGER NOT NULL, `played` INTEGER NOT NULL, UNIQUE(`jid`, `message_id`))",
            "`MessageHistory` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `row_id` INTEGER NOT NULL, `text_data` TEXT NOT NULL, `editTimestamp` INTEGER)",
        )
        // Must name each table that TABLES creates, since dropAllTables, the invalidation tracker
        // and clearAllTables see only these names.
        private val NAMES = arrayOf("device_history", "delmessages", "deleted_message_backup", "hide_seen_messages", "MessageHistory")

        // The built database, paired with the application object it was built for.
        private var instance: Pair<Context, DelMessageStore>? = null

        /** The database of this app (the host, where the module runs), opened once per app. */
        @Synchronized
        fun getDatabase(context: Context): DelMessageStore {
            val app = context.applicationContext
            // Compared by identity: the same application object gets the cached database, while
            // any other one builds a new database that replaces the pair.
            instance?.let { (owner, db) -> if (owner === app) return db }
            // allowMainThreadQueries lets hooks running on the UI thread query directly, where
            // Room's thread check would otherwise throw.
            return Room.databaseBuilder(app, "wae_messages.db") { DelMessageStore() }
                .allowMainThreadQueries().build().also { instance = app to it }
        }
    }
}
