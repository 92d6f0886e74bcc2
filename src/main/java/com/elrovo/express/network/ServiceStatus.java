/*
 * Generic holder that pairs an error code and message with a typed payload.
 */
package com.elrovo.express.network;

public class ServiceStatus<T> {
    public int errorCode;
    public String errorMessage;
    public T data;
}
