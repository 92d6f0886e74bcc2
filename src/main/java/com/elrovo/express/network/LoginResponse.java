/*
 * A parsed login reply whose result holds flat account fields; inflate turns them into a User with
 * a Company and, when a branch code is present, an Agency.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Agency;
import com.elrovo.express.data.Company;
import com.elrovo.express.data.User;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BusinessResponse {
	public class StatusData{
		/**
		 * Builds a fresh User on each call; the Company is always attached, even when both its
		 * code and name are null.
		 */
		public User inflate(){
			User user = new User();
			user.setName(this.name);
			user.setIdCard(this.idCard);
			user.setPhone(this.phone);
			user.setUserId(this.userId);
			user.setAccessToken(this.accessToken);
			// inflate company info
			Company company = new Company();
			company.companyName = this.companyName;
			company.companyCode = this.companyCode;
			user.setCompany(company);
			// inflate agency info
			if(this.agencyCode != null && !this.agencyCode.isEmpty()){
				Agency agency = new Agency();
				agency.agencyCode = this.agencyCode;
				agency.agencyName = this.agencyName;
				user.setAgency(agency);
			}
			return user;
		}
		
		@SerializedName("access_token")
		public String accessToken;
		
		public String name;
		@SerializedName("id_number")
		public String idCard;
		public String phone;
		@SerializedName("user_id")
		public String userId;
		
		/**
		 * login_result is parsed as an int and is not copied into the User.
		 */
		@SerializedName("login_result")
		public int feedback;
		
		@SerializedName("company_code")
		public String companyCode;
		@SerializedName("company_name")
		public String companyName;
		
		@SerializedName("company_branch_code")
		public String agencyCode;
		@SerializedName("company_branch_name")
		public String agencyName;
	}
	
	public StatusData result;
}
