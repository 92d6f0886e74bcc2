/*
 * A request sending companyCode under company_code, after the optional access_token, in both JSON
 * and form bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetCompanyAgenciesRequest extends BusinessRequest {
	public String companyCode;
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("company_code", this.companyCode);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("company_code", this.companyCode);
	}
}
