/*
 * Base for table definitions: each subclass supplies its CREATE statement and table name, and
 * DataBaseHelper creates or drops the table through these hooks.
 */
package com.elrovo.express.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseTable {

    public static final int FLAG_TOP_YES = 1;
    public static final int FLAG_TOP_NO = 0;

    public static final int FLAG_READ_YES = 1;
    public static final int FLAG_READ_NO = 0;


    public void onCreate(SQLiteDatabase db) {
        db.execSQL(generateCreateSentence());
    }

    public void onDrop(SQLiteDatabase db) {
        // IF EXISTS stops the drop failing when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    public abstract String generateCreateSentence();

    public abstract String getTableName();
}
