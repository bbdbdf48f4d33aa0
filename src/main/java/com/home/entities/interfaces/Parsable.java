package com.home.entities.interfaces;

import org.json.JSONObject;

/**
 * A parsable object is an object that has to parse an object from a different source, i.e., a JSONObject
 */
public interface Parsable {
    /**
     * additional is varargs, so implementations must handle receiving zero extra strings.
     */
    boolean parseJSON(JSONObject jobj, String... additional);
}
