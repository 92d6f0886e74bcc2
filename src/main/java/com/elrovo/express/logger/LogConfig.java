/*
 * Static helpers that format log text: a bracketed timestamp for trace lines and a one-line
 * summary of a Location. isTracing returns false in every case.
 */
package com.elrovo.express.logger;

import android.location.Location;

import com.elrovo.express.utils.DisplayUtils;

public class LogConfig {
	/**
	 * A shared buffer reused by getTraceTimestamp under mTimeFormatLock; it is emptied after each
	 * use, so every call starts from an empty builder.
	 */
	private static final StringBuilder DEFAULT_TIMESTAMP_TAG = new StringBuilder("");
	
	private static Object mTimeFormatLock = new Object();
	private static Object mLocationFormatLock = new Object();
	
	public static boolean isTracing(){
		return false;
	}
	
	public static String getTraceTimestamp(){
		synchronized(mTimeFormatLock){
			DEFAULT_TIMESTAMP_TAG.append("[").append(DisplayUtils.getFullTimeDesc(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")).append("]");
			String timestamp = DEFAULT_TIMESTAMP_TAG.toString();
			DEFAULT_TIMESTAMP_TAG.delete(0, DEFAULT_TIMESTAMP_TAG.length());
			return timestamp;
		}
	}
	
	public static String describe(Location loc){
		synchronized(mLocationFormatLock){
			return 
					"provider:[" + loc.getProvider() + "],"
					+ "latitude:[" + loc.getLatitude() + "],"
					+ "longitude:[" + loc.getLongitude() + "],"
					+ "timestamp:[" + DisplayUtils.getFullTimeDesc(loc.getTime(), "yyyy/MM/dd HH:mm:ss") + "],"
					+ "accuracy:[" + loc.getAccuracy() + "]";
		}
	}
}
