/*
 * A request sending userId under user_id, after the optional access_token, in both JSON and form
 * bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetWorkTaskNotifyRequest extends BusinessRequest {
	public String userId;
	
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("user_id", this.userId);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("user_id", this.userId);
	}
}
