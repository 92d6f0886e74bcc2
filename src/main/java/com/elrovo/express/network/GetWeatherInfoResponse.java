/*
 * A reply whose result is a single Weather object.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.Weather;

public class GetWeatherInfoResponse extends BusinessResponse {
	public Weather result;
}
