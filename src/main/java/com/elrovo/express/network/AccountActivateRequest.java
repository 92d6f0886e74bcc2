/*
 * An activation request carrying id_number, phone, phone_verify and password after the optional
 * access_token from BusinessRequest.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * Both formats send the same four keys.
 */
public class AccountActivateRequest extends BusinessRequest {
	public String idNumber;
	public String phone;
	public String phoneVerify;
	public String password;
	
	@Override
	public String toJson() {
		// getBaseBody supplies access_token only when one is set, so the JSON holds four or five
		// keys.
		JsonObject body = this.getBaseBody();
		body.addProperty("id_number", this.idNumber);
		body.addProperty("phone", this.phone);
		body.addProperty("phone_verify", this.phoneVerify);
		body.addProperty("password", this.password);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("id_number", this.idNumber)
				.add("phone", this.phone)
				.add("phone_verify", this.phoneVerify)
				.add("password", this.password);
	}
}
