/*
 * Base for the requests here, building either a JSON body (toJson through generateRequestBody) or
 * a form body (chain through generateFormBody). The subclasses shown extend getBaseBody or
 * super.chain() with their own keys, so access_token comes first when set.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public abstract class BusinessRequest implements RequestToJson, FormBodyCreater {
	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
	public String accessToken;
	
	@Override
	public JsonObject getBaseBody(){
		JsonObject body = new JsonObject();
		// A null token is left out rather than sent as JSON null.
		if(this.accessToken != null){
			body.addProperty("access_token", this.accessToken);
		}
		return body;
	}
	
	public RequestBody generateRequestBody(){
		return RequestBody.create(MEDIA_TYPE_JSON, this.toJson());
	}

	@Override
	public FormEncodingBuilder chain() {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if(this.accessToken != null){
			builder.add("access_token", this.accessToken);
		}
		return builder;
	}

	@Override
	public RequestBody generateFormBody() {
		return this.chain().build();
	}
}
