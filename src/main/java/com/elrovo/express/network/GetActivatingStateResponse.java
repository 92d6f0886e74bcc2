/*
 * A Gson-mapped reply whose result holds the activation state, name and phone, plus company and
 * branch codes and names, all as strings with snake_case keys mapped to camelCase fields.
 */
package com.elrovo.express.network;

import com.google.gson.annotations.SerializedName;

public class GetActivatingStateResponse extends BusinessResponse {
	public class InnerData{
		@SerializedName("activation_state")
		public String activationState;
		public String name;
		public String phone;
		@SerializedName("company_code")
		public String companyCode;
		@SerializedName("company_name")
		public String companyName;
		@SerializedName("company_branch_code")
		public String companyBranchCode;
		@SerializedName("company_branch_name")
		public String companyBranchName;
	}
	
	public InnerData result;
}
