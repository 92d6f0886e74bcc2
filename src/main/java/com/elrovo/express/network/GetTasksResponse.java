/*
 * One page of orders; result also returns the page_token, type and page number, and orders stays
 * an empty list when its key is absent.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.ExpressOrder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetTasksResponse extends BusinessResponse {
	public class InnerData{
		@SerializedName("page_token")
		public String pageToken;
		public String type;
		public int page;
		public List<ExpressOrder> orders = new ArrayList<ExpressOrder>();
	}
	
	public InnerData result;
}
