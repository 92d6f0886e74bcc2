/*
 * Owns the single SQLite open helper for express.db and builds its schema from a fixed list of
 * BaseTable subclasses. init must run before getInstance, which otherwise throws
 * IllegalStateException. Callers pair each getWritableDatabase with closeDataBase; a counter
 * guarded by a lock tracks current users and closes the connection when it drops to zero. On a
 * version change every listed table is dropped and recreated, so stored rows are discarded.
 */
package com.elrovo.express.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Each class must be a BaseTable with an accessible no-argument constructor, because onCreate
     * and onUpgrade instantiate them by reflection; a class left out here gets no table.
     */
    private final Class[] TABLES = {Messages.class,Orders.class, Orders.OrderState.class, Notices.class, Notices.MessageInNotice.class,
            Notices.OrderInNotice.class, Users.class, Locations.class};

    private static final String DB_NAME = "express.db";
    /**
     * Changing this runs onUpgrade on existing installs, which drops and rebuilds every listed
     * table.
     */
    private static final int DB_VERSION = 3;

    private static DataBaseHelper mSelf;

    private int mRefCount;

    private Object mLock = new Object();

    public static synchronized  void init(Context ctx) {
        if (mSelf == null) {
            mSelf = new DataBaseHelper(ctx.getApplicationContext());
        }
    }

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DataBaseHelper getInstance() {
        if (mSelf == null) {
            throw new IllegalStateException("you should call DataBaseHelper.init(Context) before this method");
        }

        return mSelf;
    }

    public SQLiteDatabase getWritableDatabase() {

        synchronized (mLock) {
            // Counted before opening so that each later closeDataBase call has a matching
            // increment.
            mRefCount++;
            return super.getWritableDatabase();
        }

    }

    public void closeDataBase() {

        synchronized (mLock) {
            mRefCount--;
            // With two users open the count is 2; the first close leaves 1 and keeps the
            // connection, the second reaches 0 and closes it.
            if (mRefCount <= 0) {
                close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class clazz : TABLES) {
            try {
                // A failed instantiation is only printed, so that table is skipped and the
                // remaining tables are still created.
                BaseTable table = (BaseTable) clazz.newInstance();
                table.onCreate(db);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        for (Class clazz : TABLES) {
            try {
                BaseTable table = (BaseTable) clazz.newInstance();
                table.onDrop(db);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Recreates the tables on the same database after all drops have run.
        onCreate(db);
    }
}
