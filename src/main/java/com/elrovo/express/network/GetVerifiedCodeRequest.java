/*
 * A request sending phone under the phone key, after the optional access_token, in both JSON and
 * form bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetVerifiedCodeRequest extends BusinessRequest {
	public String phone;

	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("phone", this.phone);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("phone", this.phone);
	}
	
}
