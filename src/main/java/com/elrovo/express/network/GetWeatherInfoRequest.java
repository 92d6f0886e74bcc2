/*
 * A request sending a position as lat and lng, after the optional access_token.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetWeatherInfoRequest extends BusinessRequest {
	public double latitude;
	public double longitude;

	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("lat", this.latitude);
		body.addProperty("lng", this.longitude);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		// Form values are String.valueOf text, so 31.5 becomes "31.5"; the JSON keeps them
		// numeric.
		return super.chain()
				.add("lat", String.valueOf(this.latitude).intern())
				.add("lng", String.valueOf(this.longitude).intern());
	}
}
