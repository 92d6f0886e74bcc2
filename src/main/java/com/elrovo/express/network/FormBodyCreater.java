/*
 * The form-body contract: chain builds the key-value builder, and generateFormBody turns it into a
 * body.
 */
package com.elrovo.express.network;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public interface FormBodyCreater {
	public FormEncodingBuilder chain();
	public RequestBody generateFormBody();
}
