/*
 * A standalone reply with a text errorCode; isNormal requires status to equal "ok".
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class GetCodeForResetResponse {
	@SerializedName("status")
	public String status;
	public String errorCode;
	
	public boolean isNormal(){
		return "ok".equals(this.status);
	}
}
