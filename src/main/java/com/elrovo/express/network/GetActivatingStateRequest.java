/*
 * Asks about activation for one ID number, sent after the optional access_token.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetActivatingStateRequest extends BusinessRequest {
	/**
	 * Sent under the key id_number in both body formats.
	 */
	public String idNumber;
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("id_number", this.idNumber);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		// super.chain() supplies access_token first when one is set.
		return super.chain()
				.add("id_number", this.idNumber);
	}

}
