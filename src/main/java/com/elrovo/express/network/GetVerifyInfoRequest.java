/*
 * Sends no keys beyond the optional access_token, in either body.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;

public class GetVerifyInfoRequest extends BusinessRequest {
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		return body.toString();
	}
}
