package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetActivatingStateRequest extends BusinessRequest {
	/**
	 * The field name matches the key id_number, which is sent in both body formats.
	 */
	public String id_number;
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("id_number", this.id_number);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("id_number", this.id_number);
	}

}
