package com.ralmefen.wppenhacer.xposed.core.db.entity

/** A row of the table deleted_message_backup: a deleted message as it was backed up, and whether it was restored. */
class DeletedMessageBackupEntity(
    @JvmField val id: Long,
    @JvmField val deletedAt: Long,
    @JvmField val restoreStatus: String,
    @JvmField val restoreError: String?,
    @JvmField val restoredAt: Long,
    @JvmField val messageUniqueHash: String,
    @JvmField val keyId: String,
    @JvmField val chatRawString: String?,
    @JvmField val chatPhoneRawString: String?,
    @JvmField val senderRawString: String?,
    @JvmField val senderPhoneRawString: String?,
    @JvmField val fromMe: Int?,
    @JvmField val messageType: Int?,
    @JvmField val messageTimestamp: Long?,
    @JvmField val messageJson: String,
    @JvmField val messageMediaJson: String?,
    @JvmField val messageTextJson: String?,
)
