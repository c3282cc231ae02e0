/*
 * Feeds entities of five tables into Room's insert flow through one class. The kind, fixed at
 * construction, selects both the INSERT text in createQuery and the matching field order in bind.
 * Room's base adapter prepares the query string and then calls bind with each entity, so both
 * switches must agree on the kind and on the column positions. Kinds 0 to 3 cover device_history,
 * delmessages, deleted_message_backup and hide_seen_messages, and any other value falls to
 * MessageHistory. The object passed in is cast to the type for its kind, so a mismatched entity
 * fails with ClassCastException.
 */
package com.ralmefen.wppenhacer.xposed.core.db.dao;

import androidx.sqlite.SQLiteStatement;

import com.ralmefen.wppenhacer.xposed.core.db.entity.DelMessage;
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.DeviceEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.HideSeenEntity;
import com.ralmefen.wppenhacer.xposed.core.db.entity.MessageEntity;

public final class EntityInsertAdapter extends androidx.room.EntityInsertAdapter<Object> {
    // Selects which entity and table this adapter inserts.
    public final int kind;
    /**
     * The kind is final, so one instance serves a single table for its whole life.
     */
    public EntityInsertAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        // Conflict handling differs by kind. OR REPLACE (kinds 0 and 2) removes the conflicting
        // row and writes the new one. OR IGNORE (kinds 1 and 3) skips the new row. OR ABORT (the
        // default) fails the statement with a constraint error.
        switch (this.kind) {
            case 0:
                return "INSERT OR REPLACE INTO `device_history` (`_id`,`userjid`,`message_id`,`device_type`) VALUES (?,?,?,?)";
            case 1:
                // nullif(?, 0) turns a bound 0 into NULL, so the value bind passes for _id is
                // never stored as 0.
                return "INSERT OR IGNORE INTO `delmessages` (`_id`,`jid`,`msgid`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
            case 2:
                // Seventeen columns; as with kind 1, an entity id of 0 is sent as NULL through
                // nullif, while any other id is written and replaces an existing row with that id.
                return "INSERT OR REPLACE INTO `deleted_message_backup` (`_id`,`deleted_at`,`restore_status`,`restore_error`,`restored_at`,`message_unique_hash`,`key_id`,`chat_raw_string`,`chat_phone_raw_string`,`sender_raw_string`,`sender_phone_raw_string`,`from_me`,`message_type`,`message_timestamp`,`message_json`,`message_media_json`,`message_text_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                return "INSERT OR IGNORE INTO `hide_seen_messages` (`_id`,`jid`,`userjid`,`message_id`,`read`,`played`) VALUES (?,?,?,?,?,?)";
            default:
                // Reached by any kind outside 0 to 3, such as 4 or a negative number.
                return "INSERT OR ABORT INTO `MessageHistory` (`_id`,`row_id`,`text_data`,`editTimestamp`) VALUES (?,?,?,?)";
        }
    }

    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        // Positions (1-based) follow the column list in createQuery for the same kind.
        switch (this.kind) {
            case 0:
                // device_history's _id is always bound NULL, so no id is taken from the
                // DeviceEntity.
                DeviceEntity deviceEntity = (DeviceEntity) obj;
                statement.bindNull(1);
                statement.bindText(2, deviceEntity.userjid);
                statement.bindText(3, deviceEntity.messageId);
                statement.bindLong(4, deviceEntity.deviceType);
                return;
            case 1:
                DelMessage delMessage = (DelMessage) obj;
                // Always 0, which nullif in the kind 1 query turns into NULL. jid is bound with no
                // null check, while a null msgid becomes NULL.
                statement.bindLong(1, (long) 0);
                statement.bindText(2, delMessage.jid);
                String str = delMessage.msgid;
                if (str == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, str);
                }
                statement.bindLong(4, delMessage.timestamp);
                return;
            case 2:
                DeletedMessageBackupEntity deletedMessageBackupEntity = (DeletedMessageBackupEntity) obj;
                // The id goes in as is; 0 is mapped to NULL by the query. restoreStatus,
                // messageUniqueHash, keyId and messageJson have no null branch, matching the
                // columns the converter requires.
                statement.bindLong(1, deletedMessageBackupEntity.id);
                statement.bindLong(2, deletedMessageBackupEntity.deletedAt);
                statement.bindText(3, deletedMessageBackupEntity.restoreStatus);
                if (deletedMessageBackupEntity.restoreError == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, deletedMessageBackupEntity.restoreError);
                }
                statement.bindLong(5, deletedMessageBackupEntity.restoredAt);
                statement.bindText(6, deletedMessageBackupEntity.messageUniqueHash);
                statement.bindText(7, deletedMessageBackupEntity.keyId);
                if (deletedMessageBackupEntity.chatRawString == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, deletedMessageBackupEntity.chatRawString);
                }
                if (deletedMessageBackupEntity.chatPhoneRawString == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, deletedMessageBackupEntity.chatPhoneRawString);
                }
                if (deletedMessageBackupEntity.senderRawString == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, deletedMessageBackupEntity.senderRawString);
                }
                if (deletedMessageBackupEntity.senderPhoneRawString == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, deletedMessageBackupEntity.senderPhoneRawString);
                }
                if (deletedMessageBackupEntity.fromMe == null) {
                    statement.bindNull(12);
                } else {
                    // Boxed numbers are unboxed only after their null test. For example, fromMe of
                    // 1 binds 1L, while null binds NULL.
                    statement.bindLong(12, (long) deletedMessageBackupEntity.fromMe.intValue());
                }
                if (deletedMessageBackupEntity.messageType == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, (long) deletedMessageBackupEntity.messageType.intValue());
                }
                if (deletedMessageBackupEntity.messageTimestamp == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, deletedMessageBackupEntity.messageTimestamp.longValue());
                }
                statement.bindText(15, deletedMessageBackupEntity.messageJson);
                if (deletedMessageBackupEntity.messageMediaJson == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindText(16, deletedMessageBackupEntity.messageMediaJson);
                }
                if (deletedMessageBackupEntity.messageTextJson == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindText(17, deletedMessageBackupEntity.messageTextJson);
                }
                return;
            case 3:
                HideSeenEntity hideSeenEntity = (HideSeenEntity) obj;
                // A null id binds NULL. A set id is written, and with OR IGNORE a row that clashes
                // on it is skipped rather than replaced.
                Long l = hideSeenEntity.id;
                if (l == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, l.longValue());
                }
                statement.bindText(2, hideSeenEntity.jid);
                String str2 = hideSeenEntity.userjid;
                if (str2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, str2);
                }
                statement.bindText(4, hideSeenEntity.messageId);
                // read and played are primitive fields bound directly, so they are never NULL in
                // the row.
                statement.bindLong(5, hideSeenEntity.read);
                statement.bindLong(6, hideSeenEntity.played);
                return;
            default:
                // MessageHistory binds id and editTimestamp as NULL when they are unset; rowId and
                // textData are bound with no null branch.
                MessageEntity messageEntity = (MessageEntity) obj;
                Long l2 = messageEntity.id;
                if (l2 == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, l2.longValue());
                }
                statement.bindLong(2, messageEntity.rowId);
                statement.bindText(3, messageEntity.textData);
                Long l3 = messageEntity.editTimestamp;
                if (l3 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, l3.longValue());
                }
        }
    }
}
