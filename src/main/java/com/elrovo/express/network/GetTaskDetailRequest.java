/*
 * A request sending taskId under order_id, after the optional access_token, in both JSON and form
 * bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetTaskDetailRequest extends BusinessRequest {
	public String taskId;

	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("order_id", this.taskId);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("order_id", this.taskId);
	}
}
