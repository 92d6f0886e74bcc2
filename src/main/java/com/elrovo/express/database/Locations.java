/*
 * Defines the location table and stores AMapLocation readings as rows tagged with the current
 * user's belongTo value. A point is inserted as not uploaded, read back per user by
 * queryPointNotUploaded, flagged uploaded by changePointState, then removed by
 * deletePointsUploaded. The public methods open the database through DataBaseHelper and release it
 * with closeDataBase; the package-level helpers take an already open database and leave opening
 * and closing to the caller. Every insert, query and update depends on User.getCurrentUser being
 * available.
 */
package com.elrovo.express.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.elrovo.express.data.GpsPoint;
import com.elrovo.express.data.User;

import java.util.ArrayList;
import java.util.List;

public class Locations extends BaseTable implements BaseColumns {

    public static final String TABLE_NAME = "location";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_LATITUDE = "lat";
    public static final String COLUMN_NAME_LONGITUDE = "lng";
    public static final String COLUMN_NAME_BEEN_UPLOADED = "been_uploaded";

    /**
     * Values stored in been_uploaded.
     */
    public static final int UPLOADED_STATE_YES = 1;
    public static final int UPLOADED_STATE_NO = 0;

    @Override
    public String generateCreateSentence() {
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" ( ");
        sb.append(_ID);
        sb.append(" INTEGER PRIMARY KEY,");
        sb.append(_BELONG_TO);
        sb.append(" INTEGER,");
        sb.append(COLUMN_NAME_LATITUDE);
        sb.append("  INTEGER NOT NULL,");
        sb.append(COLUMN_NAME_LONGITUDE);
        sb.append(" INTEGER NOT NULL,");
        sb.append(COLUMN_NAME_TIMESTAMP);
        sb.append(" TEXT,");
        sb.append(COLUMN_NAME_BEEN_UPLOADED);
        // Inserts never set this column, so the default marks each new point as not uploaded until
        // changePointState flips it.
        sb.append(" INTEGER DEFAULT ");
        sb.append(UPLOADED_STATE_NO);
        sb.append(");");

        return sb.toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    static void insert(SQLiteDatabase db, List<AMapLocation> locations) {

        // Null or empty input is ignored rather than raising an error.
        if (db == null || locations == null || locations.isEmpty()) {
            return;
        }

        for (AMapLocation o : locations) {
            insertSingleItem(db, o);
        }
    }

    static void insertSingleItem(SQLiteDatabase db, AMapLocation o) {
        // A reading with the same latitude, longitude, time and owner already stored is skipped,
        // so delivering the same reading twice adds only one row.
        if (!checkLocationExists(db, o)) {
            db.insert(TABLE_NAME, null, generateContentValues(o));
        }
    }

    static ContentValues generateContentValues(AMapLocation o) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME_LATITUDE, o.getLatitude());
        cv.put(COLUMN_NAME_LONGITUDE, o.getLongitude());
        cv.put(COLUMN_NAME_TIMESTAMP, o.getTime());
        // The owner written here must match the belongToString value used by the existence check,
        // queries and updates, or those will not find the row.
        cv.put(_BELONG_TO, User.getCurrentUser().belongTo());
        return cv;
    }

    static boolean checkLocationExists(SQLiteDatabase db, AMapLocation o) {
        // All four columns, owner included, must match for a row to count as existing.
        Cursor cursor = db.query(TABLE_NAME, new String[]{_ID},
                COLUMN_NAME_LATITUDE + " = ? AND " + COLUMN_NAME_LONGITUDE + " = ? AND " + COLUMN_NAME_TIMESTAMP + " = ? AND " + _BELONG_TO + " = ?",
                new String[]{Double.toString(o.getLatitude()), Double.toString(o.getLongitude()), Long.toString(o.getTime()), User.getCurrentUser().belongToString()},
                null, null, null);

        if (cursor == null) {
            return false;
        }
        try {
            // True when at least one matching row exists; the cursor is closed in either case.
            return cursor.moveToNext();
        }finally {
            cursor.close();
        }

    }

    /**
     * Opens and releases its own handle around a single deduplicated insert.
     */
    public static void insertLocation(AMapLocation location) {
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
        insertSingleItem(db, location);
        DataBaseHelper.getInstance().closeDataBase();
    }

    /**
     * Expects a cursor on a row holding the four columns selected by queryPointNotUploaded.
     */
    static GpsPoint extractFrom(Cursor cursor) {
        GpsPoint gpsPoint = new GpsPoint();
        gpsPoint.id = cursor.getLong(cursor.getColumnIndex(_ID));
        gpsPoint.mLatitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LATITUDE));
        gpsPoint.mLongitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LONGITUDE));
        // Read back as a long, matching the long value written from getTime.
        gpsPoint.mTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
        return gpsPoint;
    }

    /**
     * Returns only the current user's points still flagged as not uploaded, or an empty list when
     * there are none.
     */
    public static List<GpsPoint> queryPointNotUploaded() {
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();

        final String sql = "SELECT " + _ID + " as "
                + _ID + ", " + COLUMN_NAME_LATITUDE + " as " + COLUMN_NAME_LATITUDE + ", " + COLUMN_NAME_LONGITUDE
                + " as " + COLUMN_NAME_LONGITUDE + ", " + COLUMN_NAME_TIMESTAMP
                + " as " + COLUMN_NAME_TIMESTAMP + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_BEEN_UPLOADED + " = " +
                UPLOADED_STATE_NO + " AND " + _BELONG_TO + " = " + "?";

        List<GpsPoint> temp = new ArrayList<GpsPoint>();
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{User.getCurrentUser().belongToString()});
            while (cursor.moveToNext()) {
                temp.add(extractFrom(cursor));
            }
            cursor.close();
        }finally {
            // Released in finally so a failed query still decrements the helper's open count.
            DataBaseHelper.getInstance().closeDataBase();
        }

        return temp;
    }

    public static void deletePointsUploaded() {
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
        // No owner condition is applied, so uploaded points of every user are removed.
        final String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_BEEN_UPLOADED + " = " + UPLOADED_STATE_YES;
        db.execSQL(sql);
        DataBaseHelper.getInstance().closeDataBase();
    }

    /**
     * Every point in the list is flagged uploaded inside a single transaction, so the updates
     * commit together; an empty list commits an empty transaction.
     */
    public static void changePointState(List<GpsPoint> points) {
        SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_BEEN_UPLOADED, UPLOADED_STATE_YES);

        db.beginTransaction();
        for (GpsPoint point : points) {
            updatePointState(point, db, contentValues);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        DataBaseHelper.getInstance().closeDataBase();
    }

    static void updatePointState(GpsPoint point, SQLiteDatabase db, ContentValues contentValues) {
        // Matches both row id and owner, so a point stored under another user is left unchanged.
        db.update(TABLE_NAME, contentValues, _ID + " = ? AND " + _BELONG_TO + " = " + "? ",
                new String[]{Long.toString(point.id), User.getCurrentUser().belongToString()});
    }
}
