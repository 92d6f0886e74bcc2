/*
 * A paged task-list request: type, page, batch and date are always sent, and a page token is added
 * when one is held.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;

public class GetTasksRequest extends BusinessRequest {
	public String type;
	public String pageToken;
	public int page;
	public int batch;
	public long date;

	@Override
	public String toJson() {
		JsonObject body = this.getBaseBody();
		body.addProperty("type", this.type);
		// The JSON omits a null page_token; the form body sends it as an empty string instead.
		if(this.pageToken != null){
			body.addProperty("page_token", this.pageToken);
		}
		body.addProperty("page", this.page);
		body.addProperty("batch", this.batch);
		body.addProperty("date", this.date);
		return body.toString();
	}
	
	@Override
	public FormEncodingBuilder chain(){
		// Numbers go out as decimal text; for example, page 2 and batch 20 give "2" and "20".
		return super.chain()
				.add("type", this.type)
				.add("page_token", this.pageToken != null ? this.pageToken : "")
				.add("page", String.valueOf(this.page).intern())
				.add("batch", String.valueOf(this.batch).intern())
				.add("date", String.valueOf(this.date).intern());
	}
}
