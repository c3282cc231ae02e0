package com.ralmefen.wppenhacer.xposed.core.db.dao

import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity

/** The backed-up deleted messages (table deleted_message_backup); DelMessageDao_Impl runs the queries. */
interface DelMessageDao {
    /** Stores a backup (a nonzero id replaces that row); returns its row id. */
    fun insertBackup(backup: DeletedMessageBackupEntity): Long

    fun getBackupById(id: Long): DeletedMessageBackupEntity?

    /** Every backup, the latest deleted first. */
    fun getAllBackups(): List<DeletedMessageBackupEntity>

    fun updateRestoreStatus(id: Long, restoreStatus: String, restoreError: String?, restoredAt: Long)

    fun deleteBackup(id: Long)
}
