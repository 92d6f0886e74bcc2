/*
 * A reply whose result carries verify_status as a string.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class GetVerifyInfoResponse extends BusinessResponse {
	public class InnerData{
		@SerializedName("verify_status")
		public String verifyStatus;
	}
	
	public InnerData result;
}
