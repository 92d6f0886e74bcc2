/*
 * Reply whose result holds a single token string.
 */
package com.elrovo.express.network;

public class ReplyWorkTaskNotifyResponse extends BusinessResponse {
    public InnerData result;

    public class InnerData {
        public String token;
    }
}
