/*
 * A reply with only the status and error_code from BusinessResponse.
 */
package com.elrovo.express.network;

public class RegisterPushServiceResponse extends BusinessResponse {
}
