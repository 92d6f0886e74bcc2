/*
 * A reply listing Company entries; result starts as an empty list, which stays when the key is
 * absent.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Company;

import java.util.ArrayList;
import java.util.List;

public class GetCompaniesInZoneResponse extends BusinessResponse {
	public List<Company> result = new ArrayList<Company>();
}
