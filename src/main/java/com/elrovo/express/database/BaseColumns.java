/*
 * Column names that implementing table classes inherit as constants.
 */
package com.elrovo.express.database;

public interface BaseColumns {

    String _ID = "_id";
    String _BELONG_TO = "_belong_to";
}
