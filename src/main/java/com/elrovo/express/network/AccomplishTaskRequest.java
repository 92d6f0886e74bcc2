/*
 * A request carrying taskId under the order_id key, after the optional access_token, in both the
 * JSON and the form body.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class AccomplishTaskRequest extends BusinessRequest {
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
