/*
 * A Gson-mapped reply whose result holds the order_id and operation_status strings.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class AccomplishTaskResponse extends BusinessResponse {
	public class InnerData {
		@SerializedName("order_id")
		public String taskId;
		@SerializedName("operation_status")
		public String operationStatus;
	}
	
	public InnerData result;
}
