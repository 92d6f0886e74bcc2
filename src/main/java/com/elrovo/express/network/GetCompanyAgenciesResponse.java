/*
 * A reply listing Agency entries; result is an empty list until parsed.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Agency;

import java.util.ArrayList;
import java.util.List;

public class GetCompanyAgenciesResponse extends BusinessResponse {
	public List<Agency> result = new ArrayList<Agency>();
}
