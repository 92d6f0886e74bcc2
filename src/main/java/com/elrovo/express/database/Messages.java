/*
 * Defines the message table and maps SMessage objects to and from its rows. Messages are
 * deduplicated by their server msgId: insertSingleItem inserts only when checkMessageExists finds
 * no row, and either way the local row id ends up in the SMessage's _id. insert applies this to a
 * list. None of these methods open or close the database; callers must pass an open one and
 * release it themselves.
 */
package com.elrovo.express.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrovo.express.data.SMessage;

import java.util.List;

public class Messages extends BaseTable implements BaseColumns {

    public static final String TABLE_NAME = "message";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_BODY = "body";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_BE_TOP = "be_top";
    public static final String COLUMN_NAME_SENDER_NAME = "sender_name";
    public static final String COLUMN_NAME_MSG_ID = "msg_id";
    public static final String COLUMN_NAME_MSG_TYPE = "msg_type";

    @Override
    public String generateCreateSentence() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(_ID);
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append(COLUMN_NAME_MSG_ID);
        sb.append(" TEXT,");
        sb.append(COLUMN_NAME_TITLE);
        sb.append(" TEXT,");
        sb.append(COLUMN_NAME_BODY);
        sb.append(" TEXT,");
        sb.append(COLUMN_NAME_TIMESTAMP);
        sb.append(" INTEGER,");
        sb.append(COLUMN_NAME_MSG_TYPE);
        sb.append(" TEXT,");
        sb.append(COLUMN_NAME_BE_TOP);
        sb.append(" INTEGER DEFAULT ");
        // be_top defaults to not pinned, though generateContentValues always supplies a value.
        sb.append(FLAG_TOP_NO);
        sb.append(",");
        sb.append(COLUMN_NAME_SENDER_NAME);
        sb.append(" INTEGER");
        sb.append(");");

        return sb.toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    static void insert(SQLiteDatabase db, List<SMessage> messages) {

        // Null or empty input is ignored rather than raising an error.
        if (db == null || messages == null || messages.isEmpty()) {
            return;
        }

        for (SMessage m : messages) {
            insertSingleItem(db, m);
        }
    }

    static void insertSingleItem(SQLiteDatabase db, SMessage m) {
        if (!checkMessageExists(db, m)) {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that
            // value is stored in m._id.
            m._id = db.insert(TABLE_NAME, null, generateContentValues(m));
        }
    }

    /**
     * Returns true when a row with m.msgId exists and copies that row's _id into m, so callers see
     * the local id whether or not an insert happens.
     */
    static boolean checkMessageExists(SQLiteDatabase db, SMessage m) {
        Cursor cursor = db.query(TABLE_NAME, new String[]{_ID}, COLUMN_NAME_MSG_ID + " = ? ",
                new String[]{m.msgId}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // If several rows share the msgId, only the first returned row's id is used.
            if (cursor.moveToNext()) {
                m._id = cursor.getLong(cursor.getColumnIndex(_ID));
                return true;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    static ContentValues generateContentValues(SMessage m) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_MSG_ID, m.msgId);
        cv.put(COLUMN_NAME_TITLE, m.title);
        cv.put(COLUMN_NAME_BODY, m.body);
        cv.put(COLUMN_NAME_TIMESTAMP, m.timeStamp);
        cv.put(COLUMN_NAME_SENDER_NAME, m.senderName);
        cv.put(COLUMN_NAME_MSG_TYPE, m.msgType);
        // Stored as 1 or 0 through the flag constants; extractFrom maps it back by comparing with
        // FLAG_TOP_YES.
        cv.put(COLUMN_NAME_BE_TOP, m.isTop ? FLAG_TOP_YES : FLAG_TOP_NO);
        return cv;
    }

    /**
     * Expects a cursor positioned on a row that includes every column read below, including
     * have_read.
     */
    static SMessage extractFrom(Cursor cursor) {
        SMessage s = new SMessage();

        s._id = cursor.getLong(cursor.getColumnIndex(_ID));
        s.msgId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_ID));
        s.title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
        s.body = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BODY));
        s.senderName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SENDER_NAME));
        // Timestamp is an INTEGER column and comes back as a long.
        s.timeStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
        s.msgType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG_TYPE));
        s.isTop = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BE_TOP)) == FLAG_TOP_YES;
        s.isRead = cursor.getInt(cursor.getColumnIndex("have_read")) == FLAG_READ_YES;
        return s;
    }

}
