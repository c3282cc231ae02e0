package com.ralmefen.wppenhacer.xposed.core.db.entity

/** A row of the table device_history: the kind of device a user's message came from. */
class DeviceEntity(@JvmField val userjid: String, @JvmField val messageId: String, @JvmField val deviceType: Long)
