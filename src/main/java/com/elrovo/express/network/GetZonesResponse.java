/*
 * A reply listing Zone entries; result is an empty list until parsed.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Zone;

import java.util.ArrayList;
import java.util.List;

public class GetZonesResponse extends BusinessResponse {
	public List<Zone> result = new ArrayList<Zone>();
}
