/*
 * Common display contract implemented here by ExpressOrder and SMessage, told apart by getType
 * returning TYPE_ORDER or TYPE_MESSAGE.
 */
package com.elrovo.express.data;

public interface Noticeable {
    int TYPE_ORDER = 1;
    int TYPE_MESSAGE = 2;

    int getType();

    int getIconResource();

    String getTitle();

    String getDescription();

    long getTime();

    String getAddresses();

    boolean isRead();
}
