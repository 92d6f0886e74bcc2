/*
 * Registers a push channel: sends channelId under baidu_channel_id, with os and env fixed to
 * "android" and "prod", after the optional access_token.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class RegisterPushServiceRequest extends BusinessRequest {
	public String os;
	public String channelId;
	public String env;
	
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("os", "android");
		body.addProperty("baidu_channel_id", this.channelId);
		body.addProperty("env", "prod");
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		// The form body matches the JSON keys and values.
		return super.chain()
				.add("os", "android")
				.add("baidu_channel_id", this.channelId)
				.add("env", "prod");
	}
}
