/*
 * A reply parsed by Gson; result maps activation_result and fail_reason as strings, which stay
 * null when the server omits them.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class AccountActivateResponse extends BusinessResponse {
	public class InnerData{
		@SerializedName("activation_result")
		public String activationResult;
		@SerializedName("fail_reason")
		public String failReason;
	}
	
	public InnerData result;
}
