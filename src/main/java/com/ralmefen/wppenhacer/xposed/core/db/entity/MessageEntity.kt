package com.ralmefen.wppenhacer.xposed.core.db.entity

/** A row of the table MessageHistory: an earlier text of an edited message. */
class MessageEntity(@JvmField val id: Long?, @JvmField val rowId: Long, @JvmField val textData: String, @JvmField val editTimestamp: Long?)
