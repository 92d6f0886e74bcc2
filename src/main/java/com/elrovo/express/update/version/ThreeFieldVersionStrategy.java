/*
 * Compares dotted version strings of two or three numeric fields. The new version counts as newer
 * whenever it has more fields; otherwise the fields are compared left to right. An update is
 * forced only when the major field grows. Unparseable input makes both answers false.
 */
package com.elrovo.express.update.version;

import com.elrovo.express.update.version.intf.VersionStrategy;

public class ThreeFieldVersionStrategy implements VersionStrategy {

    /**
     * A string with one field, or with four or more, leaves every number at zero.
     */
    private class VersionHolder {

        int fields;
        int major;
        int middle;
        int minor;

        public VersionHolder(String string) throws Exception{
            String[] items = string.split("\\.");
            fields = items.length;
            switch (fields) {
                // Falls through into case 2, so three-field strings also fill major and middle.
                case 3: minor = Integer.valueOf(items[2]);
                case 2: {
                    major = Integer.valueOf(items[0]);
                    middle = Integer.valueOf(items[1]);
                    break;
                }
                default:break;
            }
        }

        /**
         * E.g. this 1.4.2 against 1.5.0: the majors tie and 4 < 5, so the result is true; against
         * 1.4.2 itself it is false.
         */
        public boolean isNewVersion(VersionHolder holder) {
            if (fields < holder.fields) {
                return true;
            }
            if (major < holder.major) {
                return true;
            } else if (major > holder.major) {
                return false;
            } else {
                if (middle < holder.middle) {
                    return true;
                } else if (middle > holder.middle) {
                    return false;
                } else {
                    if (minor < holder.minor) {
                        return true;
                    }
                    return false;
                }
            }
        }

        /**
         * Only the major field matters: 1.4.2 to 1.9.0 gives false, and 1.4.2 to 2.0.0 gives true.
         */
        public boolean isUpdateMust(VersionHolder holder) {
            if (fields < holder.fields) {
                return true;
            }
            if (major < holder.major) {
                return true;
            } else if (major > holder.major) {
                return false;
            }
            return false;
        }
    }

    @Override
    public boolean isNewVersion(String oldVersion, String newVersion) {
        boolean result = false;
        // A non-numeric field throws from Integer.valueOf, and the result stays false.
        try {
            VersionHolder oldHolder = new VersionHolder(oldVersion);
            VersionHolder newHolder = new VersionHolder(newVersion);
            result = oldHolder.isNewVersion(newHolder);
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public boolean isUpdateMust(String oldVersion, String newVersion) {
        boolean result = false;
        try {
            VersionHolder oldHolder = new VersionHolder(oldVersion);
            VersionHolder newHolder = new VersionHolder(newVersion);
            result = oldHolder.isUpdateMust(newHolder);
        } catch (Exception e) {

        }
        return result;
    }

}
