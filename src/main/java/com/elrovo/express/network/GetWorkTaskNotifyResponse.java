/*
 * A reply whose result is a single Notice object.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Notice;

public class GetWorkTaskNotifyResponse extends BusinessResponse {
	public Notice result;
}
