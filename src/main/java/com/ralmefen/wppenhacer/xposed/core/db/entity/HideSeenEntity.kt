package com.ralmefen.wppenhacer.xposed.core.db.entity

/** A row of the table hide_seen_messages: a message whose read or played receipt was held back. */
class HideSeenEntity(
    @JvmField val id: Long?,
    @JvmField val jid: String,
    @JvmField val userjid: String?,
    @JvmField val messageId: String,
    @JvmField val read: Long,
    @JvmField val played: Long,
)
