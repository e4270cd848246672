/*
 * Stand-in for the maker's JSON library (fastjson), handing on to Gson: a parse error.
 */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
