package com.ralmefen.wppenhacer.xposed.core.db.dao;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteStatement;

import com.ralmefen.wppenhacer.xposed.core.db.entity.DelMessage;
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeviceEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.HideSeenEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.MessageEntity;

/**
 * Supplies the insert SQL and the parameter binding for five tables, selected by kind. createQuery
 * and bind must branch on the same kind so the placeholders line up with the bound values.
 */
public final class EntityInsertAdapter extends SQLite{
    // Selects which entity and table this adapter inserts.
    public final int kind;
    /**
     * Kinds 0 to 3 map to specific tables. Any other value falls through to MessageHistory.
     */
    public EntityInsertAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // OR REPLACE deletes any conflicting row and writes the new one. bind always sends
                // NULL for _id here.
                return "INSERT OR REPLACE INTO `device_history` (`_id`,`userjid`,`message_id`,`device_type`) VALUES (?,?,?,?)";
            case 1:
                // nullif(?, 0) stores NULL when 0 is bound. For an INTEGER PRIMARY KEY column,
                // that NULL makes SQLite pick the next rowid. OR IGNORE drops a row that breaks a
                // constraint without raising an error.
                return "INSERT OR IGNORE INTO `delmessages` (`_id`,`jid`,`msgid`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
            case 2:
                // An entity with id 0 is inserted under a new NULL-derived id. A nonzero id
                // replaces the row that has that id.
                return "INSERT OR REPLACE INTO `deleted_message_backup` (`_id`,`deleted_at`,`restore_status`,`restore_error`,`restored_at`,`message_unique_hash`,`key_id`,`chat_raw_string`,`chat_phone_raw_string`,`sender_raw_string`,`sender_phone_raw_string`,`from_me`,`message_type`,`message_timestamp`,`message_json`,`message_media_json`,`message_text_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                return "INSERT OR IGNORE INTO `hide_seen_messages` (`_id`,`jid`,`userjid`,`message_id`,`read`,`played`) VALUES (?,?,?,?,?,?)";
            default:
                // OR ABORT fails the statement on a conflict instead of skipping or replacing the
                // row.
                return "INSERT OR ABORT INTO `MessageHistory` (`_id`,`row_id`,`text_data`,`editTimestamp`) VALUES (?,?,?,?)";
        }
    }

    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        // Each bind call passes the value first and the 1-based placeholder position second.
        // Positions follow the column list in createQuery for the same kind.
        switch (this.kind) {
            case 0:
                DeviceEntity deviceEntity = (DeviceEntity) obj;
                statement.bindNull(1);
                statement.bindText(deviceEntity.userjid, 2);
                statement.bindText(deviceEntity.messageId, 3);
                statement.bindLong(deviceEntity.deviceType, 4);
                return;
            case 1:
                DelMessage delMessage = (DelMessage) obj;
                // The literal 0 is always bound here, so nullif makes _id NULL and no id from the
                // DelMessage is ever written.
                statement.bindLong((long) 0, 1);
                statement.bindText(delMessage.jid, 2);
                String str = delMessage.msgid;
                if (str == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(str, 3);
                }
                statement.bindLong(delMessage.timestamp, 4);
                return;
            case 2:
                DeletedMessageBackupEntity deletedMessageBackupEntity = (DeletedMessageBackupEntity) obj;
                statement.bindLong(deletedMessageBackupEntity.id, 1);
                statement.bindLong(deletedMessageBackupEntity.deletedAt, 2);
                statement.bindText(deletedMessageBackupEntity.restoreStatus, 3);
                if (deletedMessageBackupEntity.restoreError == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(deletedMessageBackupEntity.restoreError, 4);
                }
                statement.bindLong(deletedMessageBackupEntity.restoredAt, 5);
                statement.bindText(deletedMessageBackupEntity.messageUniqueHash, 6);
                statement.bindText(deletedMessageBackupEntity.keyId, 7);
                if (deletedMessageBackupEntity.chatRawString == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(deletedMessageBackupEntity.chatRawString, 8);
                }
                if (deletedMessageBackupEntity.chatPhoneRawString == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(deletedMessageBackupEntity.chatPhoneRawString, 9);
                }
                if (deletedMessageBackupEntity.senderRawString == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(deletedMessageBackupEntity.senderRawString, 10);
                }
                if (deletedMessageBackupEntity.senderPhoneRawString == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(deletedMessageBackupEntity.senderPhoneRawString, 11);
                }
                if (deletedMessageBackupEntity.fromMe == null) {
                    statement.bindNull(12);
                } else {
                    // Boxed values are unboxed only after the null check. A null field becomes SQL
                    // NULL, not 0.
                    statement.bindLong((long) deletedMessageBackupEntity.fromMe.intValue(), 12);
                }
                if (deletedMessageBackupEntity.messageType == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong((long) deletedMessageBackupEntity.messageType.intValue(), 13);
                }
                if (deletedMessageBackupEntity.messageTimestamp == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(deletedMessageBackupEntity.messageTimestamp.longValue(), 14);
                }
                statement.bindText(deletedMessageBackupEntity.messageJson, 15);
                if (deletedMessageBackupEntity.messageMediaJson == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindText(deletedMessageBackupEntity.messageMediaJson, 16);
                }
                if (deletedMessageBackupEntity.messageTextJson == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindText(deletedMessageBackupEntity.messageTextJson, 17);
                }
                return;
            case 3:
                HideSeenEntity hideSeenEntity = (HideSeenEntity) obj;
                // A null id binds NULL for _id. A non-null id is written as given.
                Long l = hideSeenEntity.id;
                if (l == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(l.longValue(), 1);
                }
                statement.bindText(hideSeenEntity.jid, 2);
                String str2 = hideSeenEntity.userjid;
                if (str2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(str2, 3);
                }
                statement.bindText(hideSeenEntity.messageId, 4);
                statement.bindLong(hideSeenEntity.read, 5);
                statement.bindLong(hideSeenEntity.played, 6);
                return;
            default:
                MessageEntity messageEntity = (MessageEntity) obj;
                Long l2 = messageEntity.id;
                if (l2 == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(l2.longValue(), 1);
                }
                statement.bindLong(messageEntity.rowId, 2);
                statement.bindText(messageEntity.textData, 3);
                Long l3 = messageEntity.editTimestamp;
                if (l3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(l3.longValue(), 4);
                }
        }
    }
}
