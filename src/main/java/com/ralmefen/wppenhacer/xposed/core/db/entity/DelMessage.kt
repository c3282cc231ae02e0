package com.ralmefen.wppenhacer.xposed.core.db.entity

/** A row of the table delmessages: a message of a chat that was deleted. */
class DelMessage(@JvmField val jid: String, @JvmField val msgid: String?, @JvmField val timestamp: Long)
