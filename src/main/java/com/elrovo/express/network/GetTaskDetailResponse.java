/*
 * A reply whose result wraps one ExpressOrder under the order key.
 */
package com.elrovo.express.network;

import com.elrovo.express.data.ExpressOrder;

public class GetTaskDetailResponse extends BusinessResponse {
	public class InnerData {
		public ExpressOrder order;
	}
	
	public InnerData result;
}
