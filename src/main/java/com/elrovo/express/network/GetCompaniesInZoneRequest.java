/*
 * A request sending zoneCode under the district_code key, after the optional access_token, in both
 * JSON and form bodies.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetCompaniesInZoneRequest extends BusinessRequest {
	public String zoneCode;
	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("district_code", this.zoneCode);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		return super.chain()
				.add("district_code", this.zoneCode);
	}
}
