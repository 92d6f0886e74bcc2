/*
 * A login request sending loginAccount under login_number, plus the password, in both JSON and
 * form bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class LoginRequest extends BusinessRequest {
	public String loginAccount;
	public String password;
	
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("login_number", this.loginAccount);
		body.addProperty("password", this.password);
		return body.toString();
	}

	@Override
	public FormEncodingBuilder chain() {
		return super.chain()
				.add("login_number", this.loginAccount)
				.add("password", this.password);
	}

}
