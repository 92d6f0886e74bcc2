/*
 * Contract for requests: toJson returns the serialized body, and getBaseBody supplies the shared
 * object that it extends.
 */
package com.elrovo.express.network;

import com.google.gson.JsonObject;

public interface RequestToJson {
    public String toJson();
    public JsonObject getBaseBody();
}
