package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * Field names differ from the keys sent: IdNumber is id_number, PhoneVerify is phone_verify,
 * pasword is password. Both formats send the same four keys.
 */
public class AccountActivateRequest extends BusinessRequest {
	public String IdNumber;
	public String phone;
	public String PhoneVerify;
	public String pasword;
	
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("id_number", this.IdNumber);
		body.addProperty("phone", this.phone);
		body.addProperty("phone_verify", this.PhoneVerify);
		body.addProperty("password", this.pasword);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("id_number", this.IdNumber)
				.add("phone", this.phone)
				.add("phone_verify", this.PhoneVerify)
				.add("password", this.pasword);
	}
}
