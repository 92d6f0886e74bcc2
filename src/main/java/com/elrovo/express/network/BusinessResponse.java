/*
 * The reply envelope; isNormal holds only when status equals "ok", so null or any other text
 * fails.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class BusinessResponse {
	public String status;
	
	@SerializedName("error_code")
	public int errorCode;
	
	public boolean isNormal(){
		return "ok".equals(this.status);
	}
}
