/*
 * Stores and reads rows of the deleted_message_backup table as DeletedMessageBackupEntity objects
 * through Room's connection API. Each public method hands a lambda to DBUtil.performBlocking,
 * which runs it on a connection from __db. Reads go through readBackups, which prepares a
 * statement, steps through the rows and converts each one with the static converter. Writes either
 * prepare a single UPDATE or DELETE, or go through the kind 2 insert adapter. Each statement this
 * class prepares is closed in a finally block, so a failed bind or conversion does not leave it
 * open.
 */
package com.ralmefen.wppenhacer.xposed.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ralmefen.wppenhacer.xposed.core.db.entity.DeletedMessageBackupEntity;

import java.util.ArrayList;
import java.util.List;

public final class DelMessageDao_Impl implements DelMessageDao {
    /**
     * Database whose connections every query and write here runs on; performBlocking takes it as
     * its first argument.
     */
    public final RoomDatabase __db;

    /**
     * Kind 1 adapter: inserts into delmessages with INSERT OR IGNORE, turning an _id of 0 into
     * NULL.
     */
    public final EntityInsertAdapter __insertAdapterOfDelMessage;

    /**
     * Kind 2 adapter used by insertBackup: INSERT OR REPLACE into deleted_message_backup, binding
     * all seventeen columns in the same order the converter reads them.
     */
    public final EntityInsertAdapter __insertAdapterOfDeletedMessageBackupEntity;




    public DelMessageDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // The numbers must match the cases in EntityInsertAdapter's switches; swapping them would
        // hand one entity type to the other's bind and fail on its cast.
        this.__insertAdapterOfDelMessage = new EntityInsertAdapter(1);
        this.__insertAdapterOfDeletedMessageBackupEntity = new EntityInsertAdapter(2);
    }





    // A column index of -1 means the column is absent from the result set.
    public static DeletedMessageBackupEntity __entityStatementConverter_comRalmefenWppenhacerXposedCoreDbEntityDeletedMessageBackupEntity(
            SQLiteStatement _stmt) {
        // Indexes are looked up by name on every call, which is once per row in readBackups, so
        // SELECT * works whatever order the columns come back in.
        final int _columnIndexOfId = SQLiteStatementUtil.columnIndexOf(_stmt, "_id");
        final int _columnIndexOfDeletedAt = SQLiteStatementUtil.columnIndexOf(_stmt, "deleted_at");
        final int _columnIndexOfRestoreStatus = SQLiteStatementUtil.columnIndexOf(_stmt, "restore_status");
        final int _columnIndexOfRestoreError = SQLiteStatementUtil.columnIndexOf(_stmt, "restore_error");
        final int _columnIndexOfRestoredAt = SQLiteStatementUtil.columnIndexOf(_stmt, "restored_at");
        final int _columnIndexOfMessageUniqueHash = SQLiteStatementUtil.columnIndexOf(_stmt, "message_unique_hash");
        final int _columnIndexOfKeyId = SQLiteStatementUtil.columnIndexOf(_stmt, "key_id");
        final int _columnIndexOfChatRawString = SQLiteStatementUtil.columnIndexOf(_stmt, "chat_raw_string");
        final int _columnIndexOfChatPhoneRawString = SQLiteStatementUtil.columnIndexOf(_stmt, "chat_phone_raw_string");
        final int _columnIndexOfSenderRawString = SQLiteStatementUtil.columnIndexOf(_stmt, "sender_raw_string");
        final int _columnIndexOfSenderPhoneRawString = SQLiteStatementUtil.columnIndexOf(_stmt, "sender_phone_raw_string");
        final int _columnIndexOfFromMe = SQLiteStatementUtil.columnIndexOf(_stmt, "from_me");
        final int _columnIndexOfMessageType = SQLiteStatementUtil.columnIndexOf(_stmt, "message_type");
        final int _columnIndexOfMessageTimestamp = SQLiteStatementUtil.columnIndexOf(_stmt, "message_timestamp");
        final int _columnIndexOfMessageJson = SQLiteStatementUtil.columnIndexOf(_stmt, "message_json");
        final int _columnIndexOfMessageMediaJson = SQLiteStatementUtil.columnIndexOf(_stmt, "message_media_json");
        final int _columnIndexOfMessageTextJson = SQLiteStatementUtil.columnIndexOf(_stmt, "message_text_json");
        // _id, deleted_at and restored_at fall back to 0 when their column is missing; a present
        // column is read with getLong and no NULL check.
        final long _tmpId;
        if (_columnIndexOfId == -1) {
            _tmpId = 0;
        } else {
            _tmpId = _stmt.getLong(_columnIndexOfId);
        }
        final long _tmpDeletedAt;
        if (_columnIndexOfDeletedAt == -1) {
            _tmpDeletedAt = 0;
        } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt);
        }
        final String _tmpRestoreStatus;
        if (_columnIndexOfRestoreStatus == -1) {
            // restore_status, message_unique_hash, key_id and message_json are required: an absent
            // one fails the conversion.
            throw new IllegalArgumentException("Missing column 'restore_status' for a NON-NULL value, column not found in result.");
        } else {
            // Only the column's presence is checked; the value is read with getText and no isNull
            // test, as for the other required text columns.
            _tmpRestoreStatus = _stmt.getText(_columnIndexOfRestoreStatus);
        }
        final String _tmpRestoreError;
        // Optional columns take two checks: a missing column and an SQL NULL both give null, so a
        // row without chat or sender strings still converts.
        if (_columnIndexOfRestoreError == -1) {
            _tmpRestoreError = null;
        } else {
            if (_stmt.isNull(_columnIndexOfRestoreError)) {
                _tmpRestoreError = null;
            } else {
                _tmpRestoreError = _stmt.getText(_columnIndexOfRestoreError);
            }
        }
        final long _tmpRestoredAt;
        if (_columnIndexOfRestoredAt == -1) {
            _tmpRestoredAt = 0;
        } else {
            _tmpRestoredAt = _stmt.getLong(_columnIndexOfRestoredAt);
        }
        final String _tmpMessageUniqueHash;
        if (_columnIndexOfMessageUniqueHash == -1) {
            throw new IllegalArgumentException("Missing column 'message_unique_hash' for a NON-NULL value, column not found in result.");
        } else {
            _tmpMessageUniqueHash = _stmt.getText(_columnIndexOfMessageUniqueHash);
        }
        final String _tmpKeyId;
        if (_columnIndexOfKeyId == -1) {
            throw new IllegalArgumentException("Missing column 'key_id' for a NON-NULL value, column not found in result.");
        } else {
            _tmpKeyId = _stmt.getText(_columnIndexOfKeyId);
        }
        final String _tmpChatRawString;
        if (_columnIndexOfChatRawString == -1) {
            _tmpChatRawString = null;
        } else {
            if (_stmt.isNull(_columnIndexOfChatRawString)) {
                _tmpChatRawString = null;
            } else {
                _tmpChatRawString = _stmt.getText(_columnIndexOfChatRawString);
            }
        }
        final String _tmpChatPhoneRawString;
        if (_columnIndexOfChatPhoneRawString == -1) {
            _tmpChatPhoneRawString = null;
        } else {
            if (_stmt.isNull(_columnIndexOfChatPhoneRawString)) {
                _tmpChatPhoneRawString = null;
            } else {
                _tmpChatPhoneRawString = _stmt.getText(_columnIndexOfChatPhoneRawString);
            }
        }
        final String _tmpSenderRawString;
        if (_columnIndexOfSenderRawString == -1) {
            _tmpSenderRawString = null;
        } else {
            if (_stmt.isNull(_columnIndexOfSenderRawString)) {
                _tmpSenderRawString = null;
            } else {
                _tmpSenderRawString = _stmt.getText(_columnIndexOfSenderRawString);
            }
        }
        final String _tmpSenderPhoneRawString;
        if (_columnIndexOfSenderPhoneRawString == -1) {
            _tmpSenderPhoneRawString = null;
        } else {
            if (_stmt.isNull(_columnIndexOfSenderPhoneRawString)) {
                _tmpSenderPhoneRawString = null;
            } else {
                _tmpSenderPhoneRawString = _stmt.getText(_columnIndexOfSenderPhoneRawString);
            }
        }
        final Integer _tmpFromMe;
        if (_columnIndexOfFromMe == -1) {
            _tmpFromMe = null;
        } else {
            if (_stmt.isNull(_columnIndexOfFromMe)) {
                _tmpFromMe = null;
            } else {
                // from_me and message_type are read as long and narrowed with an int cast into a
                // boxed Integer, so a NULL column can stay null.
                _tmpFromMe = (int) (_stmt.getLong(_columnIndexOfFromMe));
            }
        }
        final Integer _tmpMessageType;
        if (_columnIndexOfMessageType == -1) {
            _tmpMessageType = null;
        } else {
            if (_stmt.isNull(_columnIndexOfMessageType)) {
                _tmpMessageType = null;
            } else {
                _tmpMessageType = (int) (_stmt.getLong(_columnIndexOfMessageType));
            }
        }
        final Long _tmpMessageTimestamp;
        if (_columnIndexOfMessageTimestamp == -1) {
            _tmpMessageTimestamp = null;
        } else {
            if (_stmt.isNull(_columnIndexOfMessageTimestamp)) {
                _tmpMessageTimestamp = null;
            } else {
                // message_timestamp stays a boxed Long, so the full 64-bit value is kept and NULL
                // maps to null.
                _tmpMessageTimestamp = _stmt.getLong(_columnIndexOfMessageTimestamp);
            }
        }
        final String _tmpMessageJson;
        if (_columnIndexOfMessageJson == -1) {
            throw new IllegalArgumentException("Missing column 'message_json' for a NON-NULL value, column not found in result.");
        } else {
            _tmpMessageJson = _stmt.getText(_columnIndexOfMessageJson);
        }
        final String _tmpMessageMediaJson;
        if (_columnIndexOfMessageMediaJson == -1) {
            _tmpMessageMediaJson = null;
        } else {
            if (_stmt.isNull(_columnIndexOfMessageMediaJson)) {
                _tmpMessageMediaJson = null;
            } else {
                _tmpMessageMediaJson = _stmt.getText(_columnIndexOfMessageMediaJson);
            }
        }
        final String _tmpMessageTextJson;
        if (_columnIndexOfMessageTextJson == -1) {
            _tmpMessageTextJson = null;
        } else {
            if (_stmt.isNull(_columnIndexOfMessageTextJson)) {
                _tmpMessageTextJson = null;
            } else {
                _tmpMessageTextJson = _stmt.getText(_columnIndexOfMessageTextJson);
            }
        }
        // Arguments follow the column order of the kind 2 INSERT; adding a column means changing
        // the lookups above, this call, and the adapter's query and bind together.
        return new DeletedMessageBackupEntity(_tmpId,_tmpDeletedAt,_tmpRestoreStatus,_tmpRestoreError,_tmpRestoredAt,_tmpMessageUniqueHash,_tmpKeyId,_tmpChatRawString,_tmpChatPhoneRawString,_tmpSenderRawString,_tmpSenderPhoneRawString,_tmpFromMe,_tmpMessageType,_tmpMessageTimestamp,_tmpMessageJson,_tmpMessageMediaJson,_tmpMessageTextJson);
    }

    /**
     * Fetches the backup row with the given id through DBUtil.performBlocking. The result is cast to
     * DeletedMessageBackupEntity.
     */
    @Override
    public final DeletedMessageBackupEntity getBackupById(final long id) {
        // The id fills the single placeholder. findFirst takes the first row, and orElse(null)
        // returns null when no row has that id. The flags true and false make this a read-only
        // call without a transaction.
        return (DeletedMessageBackupEntity) DBUtil.performBlocking(__db, true, false, _connection -> readBackups(_connection, "SELECT * FROM `deleted_message_backup` WHERE `_id` = ?", id).stream().findFirst().orElse(null));
    }

    @Override
    public final long insertBackup(final DeletedMessageBackupEntity backup) {
        // Runs as a write inside a transaction. An id of 0 becomes NULL through nullif in the
        // query, so no explicit _id is written. A non-zero id that already exists is replaced
        // because of OR REPLACE. The result is the id that insertAndReturnId reports.
        return DBUtil.performBlocking(__db, false, true, _connection -> __insertAdapterOfDeletedMessageBackupEntity.insertAndReturnId(_connection, backup));
    }

    @Override
    public final List<DeletedMessageBackupEntity> getAllBackups() {
        // Newest deletions come first, and equal deleted_at values go by higher _id first. For
        // example, (id 1, 100), (id 2, 100) and (id 3, 50) come back as 2, 1, 3. Passing null
        // skips binding, and an empty table gives an empty list.
        return DBUtil.performBlocking(__db, true, false, _connection -> readBackups(_connection, "SELECT * FROM `deleted_message_backup` ORDER BY `deleted_at` DESC, `_id` DESC", null));
    }

    @Override
    public final void updateRestoreStatus(final long id, final String restoreStatus, final String restoreError, final long restoredAt) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            // Parameters are 1-based and follow the SET order, with the id last for the WHERE
            // clause.
            final SQLiteStatement _stmt = _connection.prepare("UPDATE `deleted_message_backup` SET `restore_status` = ?, `restore_error` = ?, `restored_at` = ? WHERE `_id` = ?");
            try {
                // restoreStatus is bound as text with no null branch, unlike restoreError, where
                // null writes SQL NULL over any earlier error.
                _stmt.bindText(1, restoreStatus);
                if (restoreError == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindText(2, restoreError);
                }
                _stmt.bindLong(3, restoredAt);
                _stmt.bindLong(4, id);
                // step runs the UPDATE once; its boolean goes back through performBlocking and
                // this void method drops it. An id with no matching row updates nothing and raises
                // no error.
                return _stmt.step();
            } finally {
                _stmt.close();
            }
        });
    }

    @Override
    public final void deleteBackup(final long id) {
        DBUtil.performBlocking(__db, false, true, _connection -> {
            final SQLiteStatement _stmt = _connection.prepare("DELETE FROM `deleted_message_backup` WHERE `_id` = ?");
            try {
                _stmt.bindLong(1, id);
                // Deleting an id that has no row changes nothing and is not reported as an error.
                return _stmt.step();
            } finally {
                _stmt.close();
            }
        });
    }

    /** The rows that [sql] selects, bound to id when one is given. */
    private static List<DeletedMessageBackupEntity> readBackups(final SQLiteConnection _connection, final String sql, final Long id) {
        final SQLiteStatement _stmt = _connection.prepare(sql);
        try {
            // A null id leaves the statement unbound, which suits the getAllBackups query that has
            // no placeholder; a non-null id needs a query with a placeholder at position 1.
            if (id != null) {
                _stmt.bindLong(1, id);
            }
            final List<DeletedMessageBackupEntity> _result = new ArrayList<>();
            // step returns true while a row is available; each row is converted at once, before
            // the next step moves past it.
            while (_stmt.step()) {
                _result.add(__entityStatementConverter_comRalmefenWppenhacerXposedCoreDbEntityDeletedMessageBackupEntity(_stmt));
            }
            return _result;
        } finally {
            // Closing in finally also covers the converter throwing on a missing required column.
            _stmt.close();
        }
    }



}
